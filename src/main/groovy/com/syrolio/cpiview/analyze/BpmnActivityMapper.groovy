/*
 * Copies the fields shared by every BPMN activity record from a parsed activity element, its
 * enclosing process and its extracted property map, so each specific analyzer only sets its own
 * extra fields.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnActivity

class BpmnActivityMapper {

    static void baseMap(BpmnActivity bpmnActivity, def process, def activity, Map<String, String> props, String iflowId, String packageId) {
        bpmnActivity.id               = activity.@id?.text()
        bpmnActivity.name             = activity.@name?.text()
        bpmnActivity.processId        = process.@id?.text()
        bpmnActivity.processName      = process.@name?.text()
        bpmnActivity.iflowId          = iflowId
        bpmnActivity.packageId        = packageId
        // A property key that is absent gives null.
        bpmnActivity.activityType     = props["activityType"]
        bpmnActivity.subActivityType  = props["subActivityType"]
        bpmnActivity.componentVersion = props["componentVersion"]
    }
}
