/*
 * Pairs activity records with their property records, both lists starting empty rather than null.
 */
package com.syrolio.cpiview.bpmn

class BpmnProcessActivityAnalyzeResult {
    List<BpmnProcessActivity> activities = []
    List<BpmnProcessActivityProperty> properties = []
}
