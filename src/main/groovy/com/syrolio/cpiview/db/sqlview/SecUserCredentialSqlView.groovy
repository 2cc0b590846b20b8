/*
 * Supplies the name and CREATE VIEW statement for a SQLite view that exposes
 * security_user_credential rows under crd_-prefixed column names, turning the deployment timestamp
 * into a readable date-time.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class SecUserCredentialSqlView implements SqlView {

    /**
     * Must match the view name inside ddl(), so the two change together.
     */
    @Override
    String name() {
        'v_sec_user_credential'
    }

    /**
     * For DeployedOn, substr drops the first six and last two characters, and the rest is read as
     * epoch milliseconds; a 21-character value yields 13 digits, divided by 1000 for unixepoch.
     */
    @Override
    String ddl() {
        """
        CREATE VIEW v_sec_user_credential AS
        SELECT
            s.tenant_id                                 AS crd_tenant_id,
            s.Name                                      AS crd_name,
            s.Kind                                      AS crd_kind,
            s.Description                               AS crd_description,
            s.User                                      AS crd_user,
            s.Password                                  AS crd_password,
            s.CompanyId                                 AS crd_company_id,
            s.Type                                      AS crd_type,
            s.DeployedBy                                AS crd_deployed_by,
            datetime(CAST(substr(s.DeployedOn, 7, length(s.DeployedOn) - 8) AS INTEGER) / 1000, 'unixepoch')    AS crd_deployed_on,
            s.Status                                    AS crd_status
        FROM security_user_credential s
        ;
        """.stripIndent()
    }
}
