/*
 * End-to-end tests of the analyze command on tenant folders written by Cli.writeTenant. One run
 * must write ten JSON result files plus a copy of each BPMN document under <tenant>/analysis, with
 * channel addresses and credentials resolved from configuration. The command must also report a
 * missing input folder, an input with no tenants, and a tenant whose odata folder is empty.
 */
package com.syrolio.cpiview.command

import com.syrolio.cpiview.Cli
import groovy.json.JsonSlurper
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertTrue

class AnalyzeCommandTest {

    @TempDir
    File input

    @Test
    void writesFindingsWithAddressesResolvedFromConfiguration() {
        Cli.writeTenant(input, 't1', [Host: 'https://erp.example.com', Cred: 'erp_user'])
        File iflows = new File(input, 't1/odata/iflows.json')
        // Adds iflow F2 of P2, which has no zip on disk; the run must still succeed and report
        // participants of F1 only.
        iflows.text = iflows.text.replace(']}}', ',{"Id":"F2","Version":"1.0.0","PackageId":"P2"}]}}')

        Cli cli = Cli.run('analyze', '-i', input.path)

        assertEquals(0, cli.exitCode, cli.err)
        File analysis = new File(input, 't1/analysis')
        assertEquals(10, analysis.listFiles().count { it.name.endsWith('.json') })
        assertTrue(new File(analysis, 'iflows-bpmn/P1 --- F1.iflw').isFile())
        def channel = new JsonSlurper().parse(new File(analysis, 'bpmn-channels.json'))[0]
        assertEquals(['https://erp.example.com/api', 'httpAddressWithoutQuery', 'erp_user', 'EndpointReceiver'],
                [channel.address, channel.addressKey, channel.credentialName, channel.type])
        def participants = new JsonSlurper().parse(new File(analysis, 'bpmn-participants.json'))
        assertEquals(['EndpointSender', 'EndpointReceiver'], participants*.type)
        assertEquals(['F1'], participants*.iflowId.unique())
        assertEquals('a.groovy', new JsonSlurper().parse(new File(analysis, 'bpmn-groovy-scripts.json'))[0].script)
    }

    @Test
    void reportsMissingInputNoTenantsAndSkippedTenant() {
        Cli missing = Cli.run('analyze', '-i', new File(input, 'absent').path)
        assertTrue(missing.err.contains('Input directory not found'))

        Cli empty = Cli.run('analyze', '-i', input.path)
        assertTrue(empty.out.contains('No tenant folders found'))

        new File(input, 't2/odata').mkdirs()
        // t2 has an odata folder but no files in it, so it is skipped and gets no analysis folder.
        Cli skipped = Cli.run('analyze', '-i', input.path)
        assertTrue(skipped.out.contains("Skip tenant 't2'"))
        assertFalse(new File(input, 't2/analysis').exists())
    }
}
