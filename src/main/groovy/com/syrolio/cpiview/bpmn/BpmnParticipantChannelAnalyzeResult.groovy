/*
 * Pairs channel records with their property records, both lists starting empty rather than null.
 */
package com.syrolio.cpiview.bpmn

class BpmnParticipantChannelAnalyzeResult {
    List<BpmnParticipantChannel> channels = []
    List<BpmnParticipantChannelProperty> properties = []
}
