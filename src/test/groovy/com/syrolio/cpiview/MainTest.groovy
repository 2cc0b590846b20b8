/*
 * Checks the top-level command: no arguments and --help both exit with 0 and print usage text
 * naming the download, analyze and view subcommands, and --version prints exactly 'cpiview 1.0.0'.
 */
package com.syrolio.cpiview

import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertTrue

class MainTest {

    @Test
    void noArgumentsAndHelpPrintUsageAndVersionPrintsVersion() {
        [Cli.run(), Cli.run('--help')].each { cli ->
            assertEquals(0, cli.exitCode)
            assertTrue(cli.out.contains('Usage: cpiview'))
            ['download', 'analyze', 'view'].each { assertTrue(cli.out.contains(it), it) }
        }
        Cli version = Cli.run('--version')
        assertEquals(0, version.exitCode)
        assertEquals('cpiview 1.0.0', version.out.trim())
    }
}
