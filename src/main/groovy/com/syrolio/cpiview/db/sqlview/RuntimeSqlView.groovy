/*
 * Supplies the name and CREATE VIEW statement for v_runtime, which reads the runtime table and
 * renames each column with an rtm_ prefix.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class RuntimeSqlView implements SqlView {
    @Override String name() { return "v_runtime" }
    /**
     * DeployedOn is passed through as text with a plain CAST, not converted from epoch
     * milliseconds like the timestamps in the security views.
     */
    @Override String ddl() { return """
        CREATE VIEW v_runtime AS
        SELECT
            r.tenant_id                       AS rtm_tenant_id,
            r.Type                            AS rtm_type,
            r.Version                         AS rtm_version,
            r.Id                              AS rtm_id,
            r.Name                            AS rtm_name,
            r.DeployedBy                      AS rtm_deployed_by,
            CAST(r.DeployedOn AS TEXT )       AS rtm_deployed_on,
            r.Status                          AS rtm_status
        FROM runtime r
        ;
        """.stripIndent() }
}
