/*
 * Holds one participant channel's attributes as plain Groovy properties, each a String that stays
 * null until assigned; the class has no behaviour of its own.
 */
package com.syrolio.cpiview.bpmn

class BpmnParticipantChannel {
    String id
    String name
    String type
    String participantId
    String participantName
    String iflowId
    String packageId
    String componentType
    String messageProtocol
    String transportProtocol
    String messageProtocolVersion
    String transportProtocolVersion
    String system
    String address
    /**
     * From address onward, each value field has a matching field with a Key suffix, and the two
     * are set independently.
     */
    String addressKey
    String resource
    String resourceKey
    String authenticationMethod
    String authenticationMethodKey
    String credentialName
    String credentialNameKey
    String keyAlias
    String keyAliasKey
    String locationId
    String locationIdKey
}
