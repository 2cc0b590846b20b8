/*
 * Activity record plus an XSLT mapping's name, path, URI, source and output format.
 */
package com.syrolio.cpiview.bpmn

class BpmnActivityXSLTMapping extends BpmnActivity {

    String mappingoutputformat
    String mappingname
    String mappingpath
    String mappinguri
    String mappingSource
}
