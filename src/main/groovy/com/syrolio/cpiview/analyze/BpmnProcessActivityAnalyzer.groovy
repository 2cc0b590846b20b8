/*
 * Walks a parsed BPMN integration-flow model and flattens its call activities and exclusive and
 * parallel gateways into two lists: one record per activity, and one record per extra
 * configuration property of that activity. Each process, and each subprocess directly inside one,
 * is scanned in turn, and every row is stamped with the given iflow and package ids and the owning
 * process. Both row kinds draw on the same map from extractProperties, whose four reserved keys
 * fill the activity's type columns rather than becoming property rows.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnProcessActivity
import com.syrolio.cpiview.bpmn.BpmnProcessActivityAnalyzeResult
import com.syrolio.cpiview.bpmn.BpmnProcessActivityProperty

class BpmnProcessActivityAnalyzer{
    static BpmnProcessActivityAnalyzeResult analyze(def root, String iflowId, String packageId){
        def result = new BpmnProcessActivityAnalyzeResult()

        // Subprocesses are taken only one level below a process; deeper nesting is not scanned.
        def containers = root.'bpmn2:process' + root.'bpmn2:process'.'bpmn2:subProcess'

        containers.each { proc ->

            def addActivity = { activity, Map<String, String> props ->
                result.activities << new BpmnProcessActivity(
                        id: activity.@id?.text(),
                        name: activity.@name?.text(),
                        processId: proc.@id?.text(),
                        processName: proc.@name?.text(),
                        iflowId: iflowId,
                        packageId: packageId,
                        activityType: props['activityType'],
                        subActivityType: props['subActivityType'],
                        componentVersion: props['componentVersion'],
                        cmdVariantUri: props['cmdVariantUri']
                )
            }

            // The four reserved keys are excluded here because addActivity already stores them as
            // columns; every other key becomes its own row.
            def addActivityProperty = { activity, Map<String, String> props ->
                props.each { key, value ->
                    if (!['activityType','subActivityType','componentVersion','cmdVariantUri'].contains(key)) {
                        // resolvedValue starts as null; only rawValue is taken from the model.
                        result.properties << new BpmnProcessActivityProperty(
                                packageId: packageId,
                                iflowId: iflowId,
                                processId: proc.@id?.text(),
                                processName: proc.@name?.text(),
                                activityId: activity.@id?.text(),
                                activityName: activity.@name?.text(),
                                activityType: props['activityType'],
                                subActivityType: props['subActivityType'],
                                componentVersion: props['componentVersion'],
                                key: key,
                                rawValue: value,
                                resolvedValue : null,
                        )
                    }
                }
            }

            // Each of the three element kinds runs the same two steps, so an activity and its
            // property rows always share one props map.
            proc.'bpmn2:callActivity'.each { activity ->
                Map props = extractProperties(activity)
                addActivity(activity, props)
                addActivityProperty(activity, props)
            }

            proc.'bpmn2:exclusiveGateway'.each { activity ->
                Map props = extractProperties(activity)
                addActivity(activity, props)
                addActivityProperty(activity, props)
            }

            proc.'bpmn2:parallelGateway'.each { activity ->
                Map props = extractProperties(activity)
                addActivity(activity, props)
                addActivityProperty(activity, props)
            }
        }

        return result
    }

    /**
     * Returns an empty map when the activity has no extension elements or ifl:property entries.
     */
    static Map<String,String> extractProperties(def activity) {

        Map props = [:]

        activity.'bpmn2:extensionElements'.each { ext ->
            ext.'ifl:property'.each { p ->
                String k = normalize(p.key?.text())
                // Inside the each closure, return skips only this property, acting like continue.
                if (!k) return
                String v = normalize(p.value?.text())
                // A repeated key overwrites the earlier value, so the last one wins.
                props[k] = v
            }
        }

        return props
    }

    static String normalize(String s) {
        // For example, "  a " becomes "a", while "   " trims to an empty, falsy string and comes
        // back as null.
        return s?.trim() ?: null
    }

    static boolean equalsIgnoreCase(String a, String b) {
        // Gives false rather than throwing when either side is null, including when both are null.
        return a != null && b != null && a.equalsIgnoreCase(b)
    }

}
