/*
 * Describes the v_bpmn_channel view, which flattens each BPMN channel row into chn_-prefixed
 * columns. The columns cover protocols, system, address, resource, authentication, credential, key
 * alias and location, plus the owning flow's name from iflow.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class BpmnChannelSqlView implements SqlView {

    @Override
    String name() {
        // Returned as is, so keep it equal to the view name written inside ddl().
        return 'v_bpmn_channel'
    }

    @Override
    String ddl() {
        // Most settings come in pairs, such as address with addressKey and credentialName with
        // credentialNameKey, and both members of each pair pass through unchanged. The join on
        // tenant_id and iflowId keeps only channels with a matching iflow row. If a tenant held
        // two iflow rows with the same Id, each of its channels would appear twice.
        return '''
        CREATE VIEW v_bpmn_channel AS
        SELECT
          c.tenant_id                      AS chn_tenant_id,
          c.packageId                      AS chn_package_id,
          c.iflowId                        AS chn_iflow_id,
          ifw.Name                         AS chn_iflow_name,
          c.participantId                  AS chn_participant_id,
          c.participantName                AS chn_participant_name,
          c.id                             AS chn_id,
          c.name                           AS chn_name,
          c.type                           AS chn_type,
          c.componentType                  AS chn_component_type,
          c.messageProtocol                AS chn_message_protocol,
          c.transportProtocol              AS chn_transport_protocol,
          c.messageProtocolVersion         AS chn_message_protocol_version,
          c.transportProtocolVersion       AS chn_transport_protocol_version,
          c.system                         AS chn_system,
          c.address                        AS chn_address,
          c.addressKey                     AS chn_address_key,
          c.resource                       AS chn_resource,
          c.resourceKey                    AS chn_resource_key,
          c.authenticationMethod           AS chn_authentication_method,
          c.authenticationMethodKey        AS chn_authentication_method_key,
          c.credentialName                 AS chn_credential_name,
          c.credentialNameKey              AS chn_credential_name_key,
          c.keyAlias                       AS chn_key_alias,
          c.keyAliasKey                    AS chn_key_alias_key,
          c.locationId                     AS chn_location_id,
          c.locationIdKey                  AS chn_location_id_key
        FROM bpmn_channel c
        JOIN iflow ifw
          ON c.tenant_id = ifw.tenant_id
         AND c.iflowId   = ifw.Id
        ;
        '''.stripIndent()
    }
}
