/*
 * Provides v_bpmn_channel_property, which exposes the key, raw value and resolved value of each
 * channel property together with its participant, channel and flow name, all under pty_ aliases.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class BpmnChannelPropertySqlView implements SqlView{

    @Override
    String name() {
        return 'v_bpmn_channel_property'
    }

    @Override
    String ddl() {
        // These aliases use the same pty_ prefix as v_bpmn_activity_property, so a query over both
        // views needs table qualifiers to tell the columns apart. Rows with no matching iflow for
        // the tenant are dropped.
        return '''
        CREATE VIEW v_bpmn_channel_property AS
        SELECT
          p.tenant_id                               AS pty_tenant_id,
          p.packageId                               AS pty_package_id,
          p.iflowId                                 AS pty_iflow_id,
          ifw.Name                                  AS pty_iflow_name,
          p.participantId                           AS pty_participant_id,
          p.participantName                         AS pty_participant_name,
          p.channelId                               AS pty_channel_id,
          p.channelName                             AS pty_channel_name,
          p.key                                     AS pty_key,
          p.rawValue                                AS pty_raw_value,
          p.resolvedValue                           AS pty_resolved_value
        FROM bpmn_channel_property p
        JOIN iflow ifw
          ON p.tenant_id = ifw.tenant_id
         AND p.iflowId   = ifw.Id
        ;
        '''.stripIndent()
    }
}
