/*
 * Describes the view v_bpmn_groovy_script, which joins each row of bpmn_groovy_script to its iflow
 * row to add the flow name. name() returns the same identifier that the ddl() statement creates,
 * and every column gets a gvy_ prefix.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class BpmnGroovyScriptSqlView implements SqlView {
    String name() {
        return 'v_bpmn_groovy_script'
    }

    /**
     * The inner join on both tenant_id and iflowId drops script rows whose flow has no iflow row
     * in the same tenant. stripIndent removes the leading spaces that all lines of the text block
     * share.
     */
    String ddl() { return('''
        CREATE VIEW v_bpmn_groovy_script AS
        SELECT
          g.tenant_id                      AS gvy_tenant_id,
          g.packageId                      AS gvy_package_id,
          g.iflowId                        AS gvy_iflow_id,
          ifw.Name                         AS gvy_iflow_name,
          g.processName                    AS gvy_process_name,
          g.id                             AS gvy_id,
          g.name                           AS gvy_name,
          g.activityType                   AS gvy_activity_type,
          g.subActivityType                AS gvy_sub_activity_type,
          g.componentVersion               AS gvy_component_version,
          g.script                         AS gvy_script,
          g.scriptBundleId                 AS gvy_script_bundle_id,
          g.scriptFunction                 AS gvy_script_function
        FROM bpmn_groovy_script g
        JOIN iflow ifw
          ON g.tenant_id = ifw.tenant_id
         AND g.iflowId   = ifw.Id
        ;
        '''.stripIndent())
    }
}
