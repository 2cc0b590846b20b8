/*
 * Describes the view v_bpmn_message_mapping, which shows each row of bpmn_message_mapping with its
 * integration flow's name taken from iflow. name() returns the identifier that ddl() creates. The
 * mmp_ prefix on every column keeps these names apart from the gvy_, par_, tim_ and xsl_ columns
 * of the sibling views.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class BpmnMessageMappingSqlView implements SqlView {
    String name() {
        return 'v_bpmn_message_mapping'
    }

    String ddl() {
        // Matching on tenant_id as well as iflowId keeps equal flow ids of different tenants
        // apart. The inner join leaves out mappings that have no matching flow.
        return('''
        CREATE VIEW v_bpmn_message_mapping AS
        SELECT
          m.tenant_id                      AS mmp_tenant_id,
          m.packageId                      AS mmp_package_id,
          m.iflowId                        AS mmp_iflow_id,
          ifw.Name                         AS mmp_iflow_name,
          m.processName                    AS mmp_process_name,
          m.id                             AS mmp_id,
          m.name                           AS mmp_name,
          m.activityType                   AS mmp_activity_type,
          m.subActivityType                AS mmp_sub_activity_type,
          m.componentVersion               AS mmp_component_version,
          m.mappingType                    AS mmp_mapping_type,
          m.mappingReference               AS mmp_mapping_reference,
          m.messageMappingBundleId         AS mmp_message_mapping_bundle_id,
          m.mappingname                    AS mmp_mapping_name,
          m.mappinguri                     AS mmp_mapping_uri,
          m.mappingSourceValue             AS mmp_mapping_source_value
        FROM bpmn_message_mapping m
        JOIN iflow ifw
          ON m.tenant_id = ifw.tenant_id
         AND m.iflowId   = ifw.Id
        ;
        '''.stripIndent())
    }
}
