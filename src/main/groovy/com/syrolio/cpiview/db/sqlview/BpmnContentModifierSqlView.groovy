/*
 * Builds v_bpmn_content_modifier, a view with one row per matching bpmn_content_modifier entry.
 * Each row carries the entry's table, action, type, name, datatype, value and default, alongside
 * the step and flow details, under con_ aliases.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class BpmnContentModifierSqlView implements SqlView{

    @Override
    String name() {
        return 'v_bpmn_content_modifier'
    }

    @Override
    String ddl() {
        // Unlike v_bpmn_activity, this view selects processName but no processId column. Both the
        // value and the default are exposed in raw and resolved form, and the trailing semicolon
        // stays part of the returned string.
        return '''
        CREATE VIEW v_bpmn_content_modifier AS
        SELECT
          c.tenant_id                      AS con_tenant_id,
          c.packageId                      AS con_package_id,
          c.iflowId                        AS con_iflow_id,
          ifw.Name                         AS con_iflow_name,
          c.processName                    AS con_process_name,
          c.id                             AS con_id,
          c.name                           AS con_name,
          c.activityType                   AS con_activity_type,
          c.subActivityType                AS con_sub_activity_type,
          c.componentVersion               AS con_component_version,
          c.rowTable                       AS con_row_table,
          c.rowAction                      AS con_row_action,
          c.rowType                        AS con_row_type,
          c.rowName                        AS con_row_name,
          c.rowDatatype                    AS con_row_datatype,
          c.rowValue                       AS con_row_value,
          c.rowValueResolved               AS con_row_value_resolved,
          c.rowDefault                     AS con_row_default,
          c.rowDefaultResolved             AS con_row_default_resolved
        FROM bpmn_content_modifier c
        JOIN iflow ifw
          ON c.tenant_id = ifw.tenant_id
         AND c.iflowId   = ifw.Id
        ;
        '''.stripIndent()
    }
}
