/*
 * Activity record plus one row's fields, with raw and resolved forms of value and default.
 */
package com.syrolio.cpiview.bpmn

class BpmnActivityEnricher extends BpmnActivity {

    String rowTable
    String rowAction
    String rowType
    String rowName
    String rowDatatype
    String rowValue
    String rowValueResolved
    String rowDefault
    String rowDefaultResolved

}
