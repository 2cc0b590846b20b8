/*
 * Supplies view v_message_mapping, a one-to-one projection of message_mapping rows whose columns
 * gain an mmp_ prefix.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class MessageMappingSqlView implements SqlView {
    @Override
    String name() {
        return 'v_message_mapping'
    }

    @Override
    String ddl() {
        // stripIndent removes the shared leading whitespace of the text block before the DDL is
        // returned.
        return '''
        CREATE VIEW v_message_mapping AS
        SELECT
            m.tenant_id     AS mmp_tenant_id,
            m.Id            AS mmp_id,
            m.Version       AS mmp_version,
            m.PackageId     AS mmp_package_id,
            m.Name          AS mmp_name,
            m.Description   AS mmp_description
        FROM message_mapping m
        ;
        '''.stripIndent()
    }
}
