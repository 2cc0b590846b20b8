/*
 * Mutable record for one process activity and the flow and package containing it.
 */
package com.syrolio.cpiview.bpmn

class BpmnActivity {

    String id
    String name
    String processId
    String processName
    String iflowId
    String packageId
    String activityType
    String subActivityType
    String componentVersion
}
