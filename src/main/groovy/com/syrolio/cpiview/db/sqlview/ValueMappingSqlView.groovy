/*
 * Supplies the name and CREATE VIEW statement for a view that copies value_mapping columns
 * unchanged under vmp_-prefixed names.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class ValueMappingSqlView implements SqlView {

    @Override
    String name() {
        'v_value_mapping'
    }

    /**
     * stripIndent removes the indentation the literal shares, so the SQL text is not padded by
     * source nesting.
     */
    @Override
    String ddl() {
        """
        CREATE VIEW v_value_mapping AS
        SELECT
            v.tenant_id     AS vmp_tenant_id,
            v.Id            AS vmp_id,
            v.Version       AS vmp_version,
            v.PackageId     AS vmp_package_id,
            v.Name          AS vmp_name,
            v.Description   AS vmp_description
        FROM value_mapping v
        ;
        """.stripIndent()
    }
}
