/*
 * Reads the participants of a parsed BPMN collaboration (GPath-style XML root) and turns each into
 * a BpmnParticipant tagged with the given iflow and package ids, mapping its ifl:type attribute
 * onto a fixed set of type names.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnParticipant

class BpmnParticipantAnalyzer {
    static List<BpmnParticipant> analyze(def root,String iflowId,String packageId) {
        List<BpmnParticipant> participants=[]
        def participantList=root.'bpmn2:collaboration'.'bpmn2:participant'
        participantList.each {
            participants << new BpmnParticipant(
                id:it.@id.text(),
                name:it.@name.text(),
                type:normalizeType(it),
                iflowId:iflowId,
                packageId:packageId
            )
        }
        return participants
    }
    private static String normalizeType(def participant) {
        // A missing or empty attribute is falsy, so it falls through to 'Unknown' before the
        // switch.
        String raw = participant.@'ifl:type'?.text()
        if(!raw) return 'Unknown'
        switch(raw) {
            case 'EndpointSender':
                return 'EndpointSender'
            case 'EndpointReceiver':
            case 'EndpointRecevier': // 兼容拼写差异
                return 'EndpointReceiver'
            case 'IntegrationProcess':
                return 'IntegrationProcess'
            // Any unrecognised type also becomes 'Unknown' rather than being passed through.
            default:
                return 'Unknown'
        }
    }
}
