/*
 * Supplies the name and CREATE VIEW statement for v_sec_secure_parameter, which renames the
 * security_secure_parameter columns with a sec_ prefix and converts DeployedOn to a datetime.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class SecSecureParameterSqlView implements SqlView {
    @Override String name() { return "v_sec_secure_parameter" }
    /**
     * DeployedOn uses the same substr, CAST and divide-by-1000 conversion as the other security
     * views, so fractional seconds are truncated and the result is UTC text.
     */
    @Override String ddl() { return """
        CREATE VIEW v_sec_secure_parameter AS
        SELECT
            s.tenant_id                                 AS sec_tenant_id,
            s.Name                                      AS sec_name,
            s.Description                               AS sec_description,
            s.SecureParam                               AS sec_secure_param,
            s.DeployedBy                                AS sec_deployed_by,
            datetime(CAST(substr(s.DeployedOn, 7, length(s.DeployedOn) - 8) AS INTEGER) / 1000, 'unixepoch')    AS sec_deployed_on,
            s.Status                                    AS sec_status
        FROM security_secure_parameter s
        ;
        """.stripIndent() }
}
