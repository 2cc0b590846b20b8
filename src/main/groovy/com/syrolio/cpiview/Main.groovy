/*
 * Starts the cpiview command-line tool: picocli parses the arguments and hands control to the
 * download, analyze or view subcommand.
 */
package com.syrolio.cpiview

import com.syrolio.cpiview.command.AnalyzeCommand
import com.syrolio.cpiview.command.DownloadCommand
import com.syrolio.cpiview.command.ViewCommand

import picocli.CommandLine

@CommandLine.Command(
        name = "cpiview",
        mixinStandardHelpOptions = true,
        version = "cpiview 1.0.0",
        description = "Read-only SAP CPI landscape visibility tool",
        subcommands = [DownloadCommand, AnalyzeCommand, ViewCommand]
)
class Main implements Runnable {

    /**
     * Runs when no subcommand is named, and then only prints the usage text.
     */
    void run() {
        CommandLine.usage(this, System.out)
    }

    static void main(String... args) {
        int exitCode = new CommandLine(new Main()).execute(args)
        System.exit(exitCode)
    }
}
