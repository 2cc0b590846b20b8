/*
 * Describes the view v_bpmn_timer, which lists each row of bpmn_timer with its owner, trigger,
 * schedule and cron fields plus the iflow name, all under tim_-prefixed columns. name() returns
 * the identifier that ddl() creates.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class BpmnTimerSqlView implements SqlView {
    String name() {
        return 'v_bpmn_timer'
    }

    /**
     * The schedule key, resolved key, cron expression, time zone and cron description pass through
     * unchanged. The inner join on tenant_id and iflowId leaves out timers whose flow is not in
     * iflow for that tenant.
     */
    String ddl() { return('''
        CREATE VIEW v_bpmn_timer AS
        SELECT
          t.tenant_id                      AS tim_tenant_id,
          t.packageId                      AS tim_package_id,
          t.iflowId                        AS tim_iflow_id,
          ifw.Name                         AS tim_iflow_name,
          t.type                           AS tim_type,
          t.ownerType                      AS tim_owner_type,
          t.ownerId                        AS tim_owner_id,
          t.ownerName                      AS tim_owner_name,
          t.triggerId                      AS tim_trigger_id,
          t.triggerName                    AS tim_trigger_name, 
          t.componentVersion               AS tim_component_version,
          t.scheduleKey                    AS tim_schedule_key,
          t.scheduleKeyResolved            AS tim_schedule_key_resolved,
          t.cronExpression                 AS tim_cron_expression,
          t.timeZone                       AS tim_time_zone,
          t.cronDescription                AS tim_cron_description
        FROM bpmn_timer t
        JOIN iflow ifw
          ON t.tenant_id = ifw.tenant_id
         AND t.iflowId   = ifw.Id
        ;
        '''.stripIndent())
    }
}
