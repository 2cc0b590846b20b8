/*
 * Collects message-mapping steps from a parsed integration-flow BPMN document: it walks the call
 * activities of top-level processes and their direct subprocesses, keeps those whose properties
 * mark a message mapping, and returns one record per match with the shared fields filled by
 * baseMap.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnActivityMessageMapping

class BpmnActivityMessageMappingAnalyzer {

    static List<BpmnActivityMessageMapping> analyze(def root, String iflowId, String packageId) {
        List<BpmnActivityMessageMapping> mappings = []

        (root."bpmn2:process" + root."bpmn2:process"."bpmn2:subProcess").each { process ->
            process."bpmn2:callActivity".each { activity ->
                Map<String, String> props = BpmnProcessActivityAnalyzer.extractProperties(activity)
                String atype = props["activityType"]
                String mtype = props["mappingType"]

                // Both activityType and mappingType must match, so other mapping kinds are
                // skipped.
                if (BpmnProcessActivityAnalyzer.equalsIgnoreCase(atype, "Mapping") && BpmnProcessActivityAnalyzer.equalsIgnoreCase(mtype, "MessageMapping")) {
                    BpmnActivityMessageMapping e = new BpmnActivityMessageMapping()

                    BpmnActivityMapper.baseMap(e, process, activity, props, iflowId, packageId)

                    e.mappingType         = mtype
                    e.mappingReference    = props["mappingReference"]
                    e.mappingname         = props["mappingname"]
                    e.messageMappingBundleId = props["messageMappingBundleId"]
                    e.mappinguri          = props["mappinguri"]
                    e.mappingSourceValue  = props["mappingSourceValue"]

                    mappings.add(e)
                }
            }
        }

        return mappings
    }
}
