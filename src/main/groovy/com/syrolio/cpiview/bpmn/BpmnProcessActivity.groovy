/*
 * Holds one process activity's identifying, type and version attributes as nullable String
 * properties, with no behaviour.
 */
package com.syrolio.cpiview.bpmn

class BpmnProcessActivity {
    String id
    String name
    String processId
    String processName
    String iflowId
    String packageId
    String activityType
    String subActivityType
    String componentVersion
    String cmdVariantUri
}
