/*
 * Supplies view v_resource, listing resources that belong to an existing iflow, with rsc_-prefixed
 * columns.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class ResourceSqlView implements SqlView {
    @Override
    String name() {
        return 'v_resource'
    }

    @Override
    String ddl() {
        // No iflow column is selected; the inner join only keeps resources whose tenant and iflow
        // id match an iflow row, and repeats a resource for each matching row.
        return '''
        CREATE VIEW v_resource AS
        SELECT
            r.tenant_id               AS rsc_tenant_id,
            r.PackageId               AS rsc_package_id,
            r.IflowId                 AS rsc_iflow_id,
            r.Name                    AS rsc_name,
            r.ResourceType            AS rsc_resource_type,
            r.ReferencedResourceType  AS rsc_referenced_resource_type,
            r.ResourceSize            AS rsc_resource_size,
            r.ResourceSizeUnit        AS rsc_resource_size_unit   
        FROM resource r
        JOIN iflow ifw
          ON r.tenant_id = ifw.tenant_id
         AND r.IflowId   = ifw.Id
        ;
        '''.stripIndent()
    }
}
