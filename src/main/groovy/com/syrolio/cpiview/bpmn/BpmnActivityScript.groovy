/*
 * Activity record extended with a script, its bundle id and function name.
 */
package com.syrolio.cpiview.bpmn

class BpmnActivityScript extends BpmnActivity {

    String script
    String scriptBundleId
    String scriptFunction

}
