/*
 * Supplies v_bpmn_activity, a view that lists BPMN activities with their integration flow name
 * taken from iflow and gives every column an act_ prefix. It follows the same name() and ddl()
 * pattern as the other SqlView classes here.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class BpmnActivitySqlView implements SqlView{

    @Override
    String name() {
        return 'v_bpmn_activity'
    }

    @Override
    String ddl() {
        // stripIndent removes the common leading whitespace, so the statement's lines start at
        // column zero. The inner join keeps only activities whose tenant_id and iflowId match an
        // iflow row.
        return '''
        CREATE VIEW v_bpmn_activity AS
        SELECT
          a.tenant_id                      AS act_tenant_id,
          a.packageId                      AS act_package_id,
          a.iflowId                        AS act_iflow_id,
          ifw.Name                         AS act_iflow_name,
          a.processId                      AS act_process_id,
          a.processName                    AS act_process_name,
          a.id                             AS act_id,
          a.name                           AS act_name,
          a.activityType                   AS act_activity_type,
          a.subActivityType                AS act_sub_activity_type,
          a.componentVersion               AS act_component_version,
          a.cmdVariantUri                  AS act_cmd_variant_uri
        FROM bpmn_activity a
        JOIN iflow ifw
          ON a.tenant_id = ifw.tenant_id
         AND a.iflowId   = ifw.Id
        ;
        '''.stripIndent()
    }
}
