/*
 * Collects the Groovy script steps of an integration flow from a parsed BPMN tree. It walks the
 * call activities of each process and of the sub-processes directly below a process, reads each
 * activity's property map, and keeps only those typed Script/GroovyScript. Each kept step becomes
 * a BpmnActivityScript holding the shared fields from BpmnActivityMapper.baseMap plus its script
 * settings.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnActivityScript

class BpmnActivityScriptAnalyzer {

    static List<BpmnActivityScript> analyzeGroovy(Object root, String iflowId, String packageId) {
        List groovyScripts = []
        (root."bpmn2:process" + root."bpmn2:process"."bpmn2:subProcess")
                .each { process ->
                    process."bpmn2:callActivity".each { activity ->

                        Map props = BpmnProcessActivityAnalyzer.extractProperties(activity)
                        String activityType = props["activityType"]
                        String subActivityType = props["subActivityType"]

                        // Both type checks ignore case; any other kind of call activity, such as a
                        // mapping step, is skipped here.
                        if (BpmnProcessActivityAnalyzer.equalsIgnoreCase(activityType, "Script")
                                && BpmnProcessActivityAnalyzer.equalsIgnoreCase(subActivityType, "GroovyScript")) {

                            BpmnActivityScript bpmnScript = new BpmnActivityScript()
                            BpmnActivityMapper.baseMap(bpmnScript, process, activity, props, iflowId, packageId)

                            bpmnScript.script = props["script"]
                            bpmnScript.scriptBundleId = props["scriptBundleId"]
                            bpmnScript.scriptFunction = props["scriptFunction"]
                            groovyScripts.add bpmnScript
                        }
                    }
                }
        return groovyScripts
    }
}
