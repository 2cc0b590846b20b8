/*
 * Supplies the name and creation SQL for view v_package, which projects every package row,
 * renaming each column with a pkg_ prefix in snake case and turning the creation and modification
 * times into readable text.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class PackageSqlView implements SqlView {
    @Override
    String name() {
        // This name matches the view name written inside ddl, so renaming one means renaming the
        // other.
        return 'v_package'
    }

    @Override
    String ddl() {
        // CreationDate and ModifiedDate are divided by 1000 before datetime, which reads them as
        // epoch seconds; every other column passes through as stored, and with no WHERE clause the
        // view keeps one row per package row.
        return '''
        CREATE VIEW v_package AS
        SELECT
            p.tenant_id                                  AS pkg_tenant_id,
            p.Id                                         AS pkg_id,
            p.Name                                       AS pkg_name,
            p.ResourceId                                 AS pkg_resource_id,
            p.Description                                AS pkg_description,
            p.ShortText                                  AS pkg_short_text,
            p.Version                                    AS pkg_version,
            p.Vendor                                     AS pkg_vendor,
            p.PartnerContent                             AS pkg_partner_content,
            p.UpdateAvailable                            AS pkg_update_available,
            p.Mode                                       AS pkg_mode,
            p.SupportedPlatform                          AS pkg_supported_platform,
            p.ModifiedBy                                 AS pkg_modified_by,
            datetime(p.CreationDate/1000, 'unixepoch')   AS pkg_creation_date,
            datetime(p.ModifiedDate/1000, 'unixepoch')   AS pkg_modified_date,
            p.CreatedBy                                  AS pkg_created_by,
            p.Products                                   AS pkg_products,
            p.Keywords                                   AS pkg_keywords,
            p.Countries                                  AS pkg_countries,
            p.Industries                                 AS pkg_industries,
            p.LineOfBusiness                             AS pkg_line_of_business
        FROM package p
        ;
        '''.stripIndent()
    }
}
