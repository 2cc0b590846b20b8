/*
 * Supplies SQL creating view v_configuration, which lists configuration parameters alongside the
 * name of their iflow.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class ConfigurationSqlView implements SqlView {
    @Override
    String name() {
        return 'v_configuration'
    }

    @Override
    String ddl() {
        // The inner join drops parameters whose tenant and iflow id match no iflow row, and
        // repeats a parameter once per matching iflow row.
        return '''
        CREATE VIEW v_configuration AS
        SELECT
            c.tenant_id       AS cfg_tenant_id,
            c.PackageId       AS cfg_package_id,
            c.IflowId         AS cfg_iflow_id,
            ifw.Name          AS cfg_iflow_name,
            c.ParameterKey    AS cfg_parameter_key,
            c.ParameterValue  AS cfg_parameter_value,
            c.DataType        AS cfg_data_type,
            c.Description     AS cfg_description
        FROM configuration c
        JOIN iflow ifw
          ON c.tenant_id = ifw.tenant_id
         AND c.IflowId   = ifw.Id
        ;
        '''.stripIndent()
    }
}
