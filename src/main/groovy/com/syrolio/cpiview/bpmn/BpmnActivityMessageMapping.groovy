/*
 * Activity record extended with one message mapping's location, source, type and reference.
 */
package com.syrolio.cpiview.bpmn

class BpmnActivityMessageMapping extends BpmnActivity {

    String mappinguri
    String mappingname
    String mappingSourceValue
    String mappingType
    String mappingReference
    String mappingpath
    String messageMappingBundleId
}
