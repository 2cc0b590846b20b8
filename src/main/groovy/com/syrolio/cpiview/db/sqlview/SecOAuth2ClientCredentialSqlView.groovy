/*
 * Supplies the name and CREATE VIEW statement for v_sec_oauth2_client_credential, projecting
 * security_oauth2_client_credential under an oa2_ prefix. DeployedOn is the only column
 * transformed, and every other column is passed through unchanged.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class SecOAuth2ClientCredentialSqlView implements SqlView {
    @Override String name() { return "v_sec_oauth2_client_credential" }
    /**
     * DeployedOn is read as text with 6 leading and 2 trailing characters around epoch
     * milliseconds. For example, a 21-character value leaves 13 digits. 1700000000000 ms becomes
     * 1700000000 s after integer division, and datetime renders it as UTC text. A NULL value stays
     * NULL.
     */
    @Override String ddl() { return """
        CREATE VIEW v_sec_oauth2_client_credential AS
        SELECT
            s.tenant_id                                 AS oa2_tenant_id,
            s.Name                                      AS oa2_name,
            s.Description                               AS oa2_description,
            s.TokenServiceUrl                           AS oa2_token_service_url,
            s.ClientId                                  AS oa2_client_id,
            s.ClientSecret                              AS oa2_client_secret,
            s.ClientAuthentication                      AS oa2_client_authentication,
            s.Scope                                     AS oa2_scope,
            s.ScopeContentType                          AS oa2_scope_content_type,
            s.Resource                                  AS oa2_resource,
            s.Audience                                  AS oa2_audience,
            s.Type                                      AS oa2_type,
            s.DeployedBy                                AS oa2_deployed_by,
            datetime(CAST(substr(s.DeployedOn, 7, length(s.DeployedOn) - 8) AS INTEGER) / 1000, 'unixepoch')    AS oa2_deployed_on,
            s.Status                                    AS oa2_status
        FROM security_oauth2_client_credential s
        ;
        """.stripIndent() }
}
