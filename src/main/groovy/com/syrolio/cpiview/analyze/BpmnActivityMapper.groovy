/*
 * Copies the fields shared by every BPMN activity record from a parsed activity element, its
 * enclosing process and its extracted property map, so each specific analyzer only sets its own
 * extra fields.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnActivity

class BpmnActivityMapper {

    static void baseMap(BpmnActivity bmpnActivity, def process, def activity, Map<String, String> props, String iflowId, String packageId) {
        bmpnActivity.id               = activity.@id?.text()
        bmpnActivity.name             = activity.@name?.text()
        bmpnActivity.processId        = process.@id?.text()
        bmpnActivity.processName      = process.@name?.text()
        bmpnActivity.iflowId          = iflowId
        bmpnActivity.packageId        = packageId
        // A property key that is absent gives null.
        bmpnActivity.activityType     = props["activityType"]
        bmpnActivity.subActivityType  = props["subActivityType"]
        bmpnActivity.componentVersion = props["componentVersion"]
    }
}
