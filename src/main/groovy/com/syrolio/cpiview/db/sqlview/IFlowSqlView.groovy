/*
 * Supplies the name and creation SQL for view v_iflow, which exposes every iflow row with
 * ifw_-prefixed columns and its two timestamps as readable text.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class IFlowSqlView implements SqlView {
    @Override
    String name() {
        return 'v_iflow'
    }

    @Override
    String ddl() {
        // CreatedAt and ModifiedAt are divided by 1000 because SQLite's unixepoch modifier takes
        // seconds; datetime then yields UTC text, and integer columns lose their millisecond
        // remainder, so 1500 becomes one second.
        return '''
        CREATE VIEW v_iflow AS
        SELECT
            i.tenant_id                                 AS ifw_tenant_id,
            i.PackageId                                 AS ifw_package_id,
            i.Id                                        AS ifw_id,
            i.Version                                   AS ifw_version,
            i.Name                                      AS ifw_name,
            i.Description                               AS ifw_description,
            i.Sender                                    AS ifw_sender,
            i.Receiver                                  AS ifw_receiver,
            i.CreatedBy                                 AS ifw_created_by,
            datetime(i.CreatedAt/1000, 'unixepoch')     AS ifw_created_at,
            i.ModifiedBy                                AS ifw_modified_by,
            datetime(i.ModifiedAt/1000, 'unixepoch')    AS ifw_modified_at  
        FROM iflow i
        ;
        '''.stripIndent()
    }
}
