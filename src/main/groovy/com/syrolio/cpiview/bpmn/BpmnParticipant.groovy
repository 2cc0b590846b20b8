/*
 * Holds five mutable string properties for a participant, none of them validated or defaulted.
 */
package com.syrolio.cpiview.bpmn

class BpmnParticipant {
    String id
    String name
    String type
    String iflowId
    String packageId
}
