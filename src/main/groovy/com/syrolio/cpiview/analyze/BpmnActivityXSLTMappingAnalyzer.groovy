/*
 * Gathers the XSLT mapping steps of an integration flow from a parsed BPMN tree, using the same
 * walk as the Groovy script analyzer. Call activities from each process and its direct
 * sub-processes have their properties extracted, and only Mapping/XSLTMapping ones become
 * BpmnActivityXSLTMapping objects. Common fields come from BpmnActivityMapper.baseMap, and the
 * mapping fields are copied from the property map.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnActivityXSLTMapping

class BpmnActivityXSLTMappingAnalyzer {

        static List<BpmnActivityXSLTMapping> analyze(Object root, String iflowId, String packageId) {

                List xsltMappings = []
                (root."bpmn2:process" + root."bpmn2:process"."bpmn2:subProcess")
                                .each { process ->
                                        process."bpmn2:callActivity".each { activityNode ->
                                                Map props = BpmnProcessActivityAnalyzer.extractProperties(activityNode)
                                                String activityType = props["activityType"]
                                                String subActivityType = props["subActivityType"]

                                                if (   BpmnProcessActivityAnalyzer.equalsIgnoreCase(activityType, "Mapping")
                                                    && BpmnProcessActivityAnalyzer.equalsIgnoreCase(subActivityType, "XSLTMapping") ) {

                                                        BpmnActivityXSLTMapping bpmnXSLTMapping = new BpmnActivityXSLTMapping()
                                                        BpmnActivityMapper.baseMap(bpmnXSLTMapping, process, activityNode, props, iflowId, packageId)

                                                        // Keys are read exactly as spelled, so a key absent
                                                        // from the property map leaves the matching field
                                                        // null.
                                                        bpmnXSLTMapping.mappingoutputformat = props["mappingoutputformat"]
                                                        bpmnXSLTMapping.mappingname = props["mappingname"]
                                                        bpmnXSLTMapping.mappingpath = props["mappingpath"]
                                                        bpmnXSLTMapping.mappinguri = props["mappinguri"]
                                                        bpmnXSLTMapping.mappingSource = props["mappingSource"]

                                                        xsltMappings.add bpmnXSLTMapping
                                                }
                                        }
                                }
                // The list keeps the order in which steps were found and is empty when the flow
                // has no XSLT mapping step.
                return xsltMappings
        }
}
