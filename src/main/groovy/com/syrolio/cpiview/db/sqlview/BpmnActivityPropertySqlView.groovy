/*
 * Defines the SQL view v_bpmn_activity_property. name() gives its identifier, and ddl() gives the
 * CREATE VIEW statement. That statement reads activity property rows, adds the integration flow's
 * Name from iflow, and renames every column with a pty_ prefix.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

/**
 * 视图名：v_bpmn_activity_property
 */
class BpmnActivityPropertySqlView implements SqlView{

    @Override
    String name() {
        // Must stay equal to the identifier in the CREATE VIEW statement below, because nothing
        // links the two strings.
        return 'v_bpmn_activity_property'
    }

    @Override
    String ddl() {
        // The inner join matches on both tenant_id and iflowId, so a property whose flow has no
        // iflow row for the same tenant is left out of the view.
        return '''
        CREATE VIEW v_bpmn_activity_property AS
        SELECT
          p.tenant_id                      AS pty_tenant_id,
          p.packageId                      AS pty_package_id,
          p.iflowId                        AS pty_iflow_id,
          ifw.Name                         AS pty_iflow_name,
          p.processId                      AS pty_process_id,
          p.processName                    AS pty_process_name,
          p.activityId                     AS pty_activity_id,
          p.activityName                   AS pty_activity_name,
          p.activityType                   AS pty_activity_type,
          p.subActivityType                AS pty_sub_activity_type,
          p.componentVersion               AS pty_component_version,
          p.key                            AS pty_key,
          p.rawValue                       AS pty_raw_value,
          p.resolvedValue                  AS pty_resolved_value
        FROM bpmn_activity_property p
        JOIN iflow ifw
          ON p.tenant_id = ifw.tenant_id
         AND p.iflowId   = ifw.Id
        ;
        '''.stripIndent()
    }
}
