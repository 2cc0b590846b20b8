/*
 * Supplies the name and CREATE VIEW statement for v_script_collection, a one-to-one projection of
 * script_collection with every column renamed under an sct_ prefix.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class ScriptCollectionSqlView implements SqlView {
    @Override String name() { return "v_script_collection" }
    /**
     * stripIndent drops the leading whitespace shared by the lines, so the returned DDL starts
     * flush left.
     */
    @Override String ddl() { return """
        CREATE VIEW v_script_collection AS
        SELECT
            s.tenant_id     AS sct_tenant_id,
            s.Id            AS sct_id,
            s.Version       AS sct_version,
            s.PackageId     AS sct_package_id,
            s.Name          AS sct_name,
            s.Description   AS sct_description
        FROM script_collection s
        ;
        """.stripIndent() }
}
