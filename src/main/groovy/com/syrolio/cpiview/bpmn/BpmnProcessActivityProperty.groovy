/*
 * Holds one key with its raw and resolved values, and repeats the owning activity's type and
 * version fields so each row carries them directly.
 */
package com.syrolio.cpiview.bpmn

class BpmnProcessActivityProperty {
    String packageId
    String iflowId
    String processId
    String processName
    String activityId
    String activityName
    String activityType
    String subActivityType
    String componentVersion
    String key
    String rawValue
    String resolvedValue
}
