/*
 * Holds one key with its raw and resolved values, tagged with the package, flow, participant and
 * channel it belongs to.
 */
package com.syrolio.cpiview.bpmn

class BpmnParticipantChannelProperty {
    String packageId
    String iflowId
    String participantId
    String participantName
    String channelId
    String channelName
    String key
    String rawValue
    String resolvedValue
}
