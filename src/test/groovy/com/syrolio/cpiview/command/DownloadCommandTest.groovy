/*
 * Tests the download command against a local HTTP server run from stubs/TenantServer.groovy with
 * the data in stubs/tenant, then checks the files written under <input>/localhost/odata. A second
 * test checks that a missing OAuth config file makes the command fail.
 */
package com.syrolio.cpiview.command

import com.syrolio.cpiview.Cli
import com.syrolio.cpiview.util.ZipHelper
import groovy.json.JsonSlurper
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertNotEquals
import static org.junit.jupiter.api.Assertions.assertTrue

class DownloadCommandTest {

    @TempDir
    File tmp

    @Test
    void downloadsTenantFromStandIn() {
        // Asks the OS for a free port by binding port 0, then releases the port so the server can
        // take it.
        int port = new ServerSocket(0).withCloseable { it.localPort }
        // GroovyShell.run executes the script with these arguments and returns its last
        // expression, the started HttpServer, which the finally block stops.
        def server = new GroovyShell().run(new File('stubs/TenantServer.groovy'), [port as String, 'stubs/tenant'])
        try {
            File config = new File(tmp, 'config.json')
            // Every '8899' in the shipped config text is replaced by this run's port, so the tool
            // talks to the server just started.
            config.text = new File('stubs/config.json').text.replace('8899', port as String)
            File input = new File(tmp, 'input')

            Cli cli = Cli.run('download', '-c', config.path, '-i', input.path, '-p', '2')

            assertEquals(0, cli.exitCode, cli.err)
            File odata = new File(input, 'localhost/odata')
            Cli.ODATA_FILES.each {
                assertTrue(new File(odata, "${it}.json").isFile(), it)
            }
            // Iflow zips are named '<PackageId> --- <Id>.zip' and package exports
            // '<PackageId>.zip'; LockedContent must not get one.
            assertTrue(new File(odata, 'iflows/SalesOrders --- Order_Replicate.zip').isFile())
            assertTrue(new File(odata, 'iflows/VendorContent --- Stock_Sync.zip').isFile())
            assertTrue(new File(odata, 'read-only-packages/VendorContent.zip').isFile())
            assertFalse(new File(odata, 'read-only-packages/LockedContent.zip').exists())
            byte[] packageZip = new File(odata, 'read-only-packages/VendorContent.zip').bytes
            // For an entry the archive lacks, ZipHelper gives null instead of throwing, for both
            // the plain read and the Base64-decoded read.
            assertEquals(null, ZipHelper.readEntryString(packageZip, 'absent.cnt'))
            assertEquals(null, ZipHelper.readEntryBase64Decoded(packageZip, 'absent.cnt'))

            def configurations = new JsonSlurper().parse(new File(odata, 'configurations.json')).d.results
            def address = configurations.find { it.ParameterKey == 'ERP_Address' }
            // Each configuration row must carry the iflow and package it belongs to.
            assertEquals(['Order_Replicate', 'SalesOrders'], [address.IflowId, address.PackageId])
            def credential = new JsonSlurper().parse(new File(odata, 'security-user-credentials.json')).d.results[0]
            assertEquals('DEPLOYED', credential.Status)
        } finally {
            server.stop(0)
        }
    }

    @Test
    void missingConfigFileFails() {
        Cli cli = Cli.run('download', '-c', new File(tmp, 'absent.json').path, '-i', tmp.path)

        assertNotEquals(0, cli.exitCode)
        assertTrue(cli.err.contains('OAuth config file not found'))
    }
}
