/*
 * Describes the view v_bpmn_xslt_mapping, which lists each row of bpmn_xslt_mapping with its flow
 * name from iflow under xsl_-prefixed columns. name() returns the identifier that ddl() creates.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class BpmnXSLTMappingSqlView implements SqlView {
    String name() {
        return 'v_bpmn_xslt_mapping'
    }

    String ddl() {
        // The returned statement ends with a semicolon, and stripIndent removes its shared
        // indentation. The two-column inner join keeps tenants apart and drops mappings whose flow
        // is missing from iflow.
        return('''
        CREATE VIEW v_bpmn_xslt_mapping AS
        SELECT
          x.tenant_id                      AS xsl_tenant_id,
          x.packageId                      AS xsl_package_id,
          x.iflowId                        AS xsl_iflow_id,
          ifw.Name                         AS xsl_iflow_name,
          x.processName                    AS xsl_process_name,
          x.id                             AS xsl_id,
          x.name                           AS xsl_name,
          x.activityType                   AS xsl_activity_type,
          x.subActivityType                AS xsl_sub_activity_type,
          x.componentVersion               AS xsl_component_version,
          x.mappingoutputformat            AS xsl_mapping_output_format,
          x.mappingname                    AS xsl_mapping_name,
          x.mappingpath                    AS xsl_mapping_path,
          x.mappinguri                     AS xsl_mapping_uri,
          x.mappingSource                  AS xsl_mapping_source
        FROM bpmn_xslt_mapping x
        JOIN iflow ifw
          ON x.tenant_id = ifw.tenant_id
         AND x.iflowId   = ifw.Id
        ;
        '''.stripIndent())
    }
}
