/*
 * Test helper: runs the tool through Main's picocli setup (without System.exit) and keeps what it
 * printed; writes small tenant folders and BPMN documents for the analyze and view tests.
 */
package com.syrolio.cpiview

import groovy.json.JsonOutput
import groovy.xml.XmlUtil
import picocli.CommandLine

import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Result of one run: the exit code plus everything written to stdout and stderr, decoded as UTF-8.
 */
class Cli {
    int exitCode
    String out
    String err

    /**
     * Runs Main in this JVM and returns what it printed, because picocli's execute returns the
     * exit code instead of calling System.exit.
     */
    static Cli run(String... args) {
        def out = new ByteArrayOutputStream()
        def err = new ByteArrayOutputStream()
        PrintStream oldOut = System.out
        PrintStream oldErr = System.err
        // Output printed directly and usage or error text from picocli both land in these
        // in-memory UTF-8 buffers while the command runs.
        System.setOut(new PrintStream(out, true, 'UTF-8'))
        System.setErr(new PrintStream(err, true, 'UTF-8'))
        int code
        try {
            code = new CommandLine(new Main()).execute(args)
        } finally {
            // Restoring in finally puts the real streams back even if execute throws; otherwise
            // later tests would keep writing into this run's buffers.
            System.setOut(oldOut)
            System.setErr(oldErr)
        }
        return new Cli(exitCode: code, out: out.toString('UTF-8'), err: err.toString('UTF-8'))
    }

    /**
     * Builds one ifl:property element per map entry, in map order, inside an extensionElements
     * block. Only values are XML-escaped, so keys must already be valid element text; for example
     * [a: 'x<y'] gives <key>a</key><value>x&lt;y</value>.
     */
    static String props(Map<String, String> p) {
        '<bpmn2:extensionElements>' + p.collect { k, v ->
            "<ifl:property><key>${k}</key><value>${XmlUtil.escapeXml(v)}</value></ifl:property>"
        }.join('') + '</bpmn2:extensionElements>'
    }

    /**
     * Wraps the two fragments into a minimal definitions document with the fixed ids
     * Collaboration_1 and Process_1; the timer test expects Process_1 as the owner id of a timer
     * start event.
     */
    static String iflw(String collaboration, String process) {
        """<bpmn2:definitions xmlns:bpmn2="http://localhost/bpmn" xmlns:ifl="http://localhost/ifl">
<bpmn2:collaboration id="Collaboration_1">${collaboration}</bpmn2:collaboration>
<bpmn2:process id="Process_1" name="Main">${process}</bpmn2:process></bpmn2:definitions>"""
    }

    /** The flow F1 of package P1: a sender, and a receiver whose address and credential come from configuration. */
    static final String FLOW = iflw('''
        <bpmn2:participant id="Shop" ifl:type="EndpointSender" name="Shop"/>
        <bpmn2:participant id="Erp" ifl:type="EndpointReceiver" name="ERP"/>
        <bpmn2:messageFlow id="Out" name="HTTP" sourceRef="End" targetRef="Erp">''' +
            props([ComponentType: 'HTTP', httpAddressWithoutQuery: '{{Host}}/api', authenticationMethod: 'Basic',
                   credentialName: '{{Cred}}']) + '</bpmn2:messageFlow>',
            '<bpmn2:callActivity id="Step" name="Script">' +
                    props([activityType: 'Script', subActivityType: 'GroovyScript', script: 'a.groovy']) + '</bpmn2:callActivity>')

    /** The twelve JSON files that download writes to <input>/<tenant>/odata, by base name. */
    static final List<String> ODATA_FILES = ['runtimes', 'packages', 'iflows', 'resources', 'configurations', 'message-mappings',
            'value-mappings', 'script-collections', 'security-user-credentials', 'security-oauth2-client-credentials',
            'security-secure-parameters', 'security-keystore-entries']

    /** Writes <input>/<tenant>/odata with the flow above as P1 --- F1.zip and its configuration. */
    static void writeTenant(File input, String tenant, Map<String, String> configuration) {
        // The tenant folder name comes straight from the tenant argument; mkdirs on iflows also
        // creates the odata and tenant folders the later writes need.
        File odata = new File(input, "${tenant}/odata")
        new File(odata, 'iflows').mkdirs()
        (ODATA_FILES - ['iflows', 'configurations']).each { new File(odata, "${it}.json").text = '{"d":{"results":[]}}' }
        // Exactly one iflow, F1 of package P1, which matches the zip written below and the IflowId
        // of every configuration row.
        new File(odata, 'iflows.json').text = JsonOutput.toJson([d: [results: [[Id: 'F1', Version: '1.0.0', PackageId: 'P1', Name: 'Flow One']]]])
        // Each map entry becomes one string parameter of F1 in P1; an empty map gives an empty
        // results list.
        new File(odata, 'configurations.json').text = JsonOutput.toJson([d: [results: configuration.collect { k, v ->
            [ParameterKey: k, ParameterValue: v, DataType: 'xsd:string', IflowId: 'F1', PackageId: 'P1']
        }]])
        // The zip name '<PackageId> --- <Id>.zip' and the entry path under
        // scenarioflows/integrationflow hold the FLOW document; the analyze test expects it back
        // as iflows-bpmn/P1 --- F1.iflw.
        new File(odata, 'iflows/P1 --- F1.zip').withOutputStream { os ->
            new ZipOutputStream(os).withCloseable { zos ->
                zos.putNextEntry(new ZipEntry('src/main/resources/scenarioflows/integrationflow/F1.iflw'))
                zos.write(FLOW.getBytes('UTF-8'))
                zos.closeEntry()
            }
        }
    }
}
