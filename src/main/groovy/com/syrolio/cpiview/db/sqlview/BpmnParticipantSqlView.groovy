/*
 * Describes the view v_bpmn_participant, which lists each row of bpmn_participant with its flow
 * name from iflow under par_-prefixed columns. name() returns the identifier that ddl() creates.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class BpmnParticipantSqlView implements SqlView {
    String name() {
        return 'v_bpmn_participant'
    }

    String ddl() {
        // The join needs both tenant_id and iflowId to match, so participants without a flow row
        // are excluded.
        return('''
        CREATE VIEW v_bpmn_participant AS
        SELECT
            p.tenant_id         AS par_tenant_id,
            p.packageId         AS par_package_id,
            p.iflowId           AS par_iflow_id,
            ifw.Name            AS par_iflow_name,
            p.id                AS par_id,
            p.name              AS par_name,
            p.type              AS par_type
        FROM bpmn_participant p
        JOIN iflow ifw
          ON p.tenant_id = ifw.tenant_id
         AND p.iflowId   = ifw.Id
        ;
        '''.stripIndent())
    }
}
