/*
 * Runs the picocli "view" command, which turns each tenant subfolder of the input directory into a
 * fresh database and a set of Excel reports. For each tenant, run checks that both the odata and
 * analysis folders exist. It then opens the tenant's database, clearing it, and loads every JSON
 * export into its own table. Finally it calls generateExcel once per report, and that method
 * builds one sheet per view name and hands them to the shared exporter. The tenant's Sql
 * connection, its single capture timestamp and one ExcelExporter are shared by all steps for that
 * tenant. Views are queried only after every import for the tenant has run.
 */
package com.syrolio.cpiview.command

import com.syrolio.cpiview.db.DbStore
import com.syrolio.cpiview.export.ExcelExporter
import com.syrolio.cpiview.export.SqlViewSheetBuilder
import com.syrolio.cpiview.util.FileStore

import groovy.sql.Sql

import java.time.OffsetDateTime

import picocli.CommandLine

/**
 * Picocli fills the two option fields before it calls run.
 */
@CommandLine.Command(name = "view", description = "Generate view and export CPI integration Excel reports.")
class ViewCommand implements Runnable {

    /**
     * A relative default resolves against the working directory, and each immediate subfolder of
     * it is handled as one tenant.
     */
    @CommandLine.Option(names = ["-d", "--input"], description = "Base input directory (default: input)", defaultValue = "input")
    File inputDir

    /**
     * Each workbook is written here as <tenant>_<suffix>.xlsx.
     */
    @CommandLine.Option(names = ["-o", "--output"], description = "Output directory (default: output)", defaultValue = "output")
    File outputDir

    @Override
    void run() {
        // A regular file at this path fails isDirectory, so it is rejected the same way as a
        // missing path; canonicalPath shows the fully resolved location.
        if (!inputDir.exists() || !inputDir.isDirectory()) {
            System.err.println("Input directory not found or not a folder: " + inputDir.canonicalPath)
            return
        }

        // listFiles returns null for an I/O error, so the safe call and the elvis turn that into
        // an empty list; plain files among the entries are dropped.
        def tenantDirs = inputDir.listFiles()?.findAll { it.isDirectory() } ?: []

        // No tenants is reported on standard output rather than as an error, and nothing is
        // written.
        if (tenantDirs.isEmpty()) {
            println("No tenant folders found under: " + inputDir.canonicalPath)
            return
        }

        println("")
        println("Found ${tenantDirs.size()} tenant folder(s) under: " + inputDir.canonicalPath)

        // Tenants are processed in listFiles order; a return inside this closure ends only the
        // current tenant, acting like continue.
        tenantDirs.each { File tenantDir ->

            String tenant = tenantDir.name

            // Only existence is checked, so both required folders are verified before the database
            // is touched.
            File odataDir = new File(tenantDir, "odata")
            if (!odataDir.exists()) {
                println("Skip tenant '${tenant}': missing folder ${odataDir.canonicalPath}")
                return
            }

            // Because these checks come before DbStore.open, a skipped tenant keeps any database
            // file left from an earlier run.
            File analysisDir = new File(tenantDir, "analysis")
            if (!analysisDir.exists()) {
                println("Skip tenant '${tenant}': missing folder ${analysisDir.canonicalPath}")
                return
            }

            // Database per tenant folder
            File dbFile = new File(tenantDir, tenant + ".db")

            // Taken once per tenant and passed to every import, so all tables loaded in one run
            // share the same ISO-8601 timestamp with offset.
            String capturedAt = OffsetDateTime.now().toString()

            // Starts as null so the finally block closes the connection only if open succeeded.
            Sql sql = null
            try {
                // Open DB, wiping any existing one
                sql = DbStore.open(dbFile, true)

                println("")
                println("DB ready for tenant '${tenant}': ${dbFile.canonicalPath}")
                println("")

                // -------------------------
                // OData inputs
                // -------------------------
                DbStore.importJsonToTable(sql, tenant, "runtime",            capturedAt, FileStore.readText(odataDir, "/runtimes.json"),             5000, "odata")
                // Every import passes the same tenant, timestamp, the value 5000 and the source
                // tag; only the target table and the file under odataDir change.
                DbStore.importJsonToTable(sql, tenant, "package",            capturedAt, FileStore.readText(odataDir, "/packages.json"),             5000, "odata")
                DbStore.importJsonToTable(sql, tenant, "iflow",              capturedAt, FileStore.readText(odataDir, "/iflows.json"),               5000, "odata")
                DbStore.importJsonToTable(sql, tenant, "resource",           capturedAt, FileStore.readText(odataDir, "/resources.json"),            5000, "odata")
                DbStore.importJsonToTable(sql, tenant, "configuration",      capturedAt, FileStore.readText(odataDir, "/configurations.json"),       5000, "odata")

                DbStore.importJsonToTable(sql, tenant, "message_mapping",    capturedAt, FileStore.readText(odataDir, "/message-mappings.json"),     5000, "odata")
                DbStore.importJsonToTable(sql, tenant, "value_mapping",      capturedAt, FileStore.readText(odataDir, "/value-mappings.json"),       5000, "odata")
                DbStore.importJsonToTable(sql, tenant, "script_collection",  capturedAt, FileStore.readText(odataDir, "/script-collections.json"),   5000, "odata")

                // The four security exports follow the same pattern, each into its own table.
                DbStore.importJsonToTable(sql, tenant, "security_user_credential",           capturedAt, FileStore.readText(odataDir, "/security-user-credentials.json"),           5000, "odata")
                DbStore.importJsonToTable(sql, tenant, "security_oauth2_client_credential",  capturedAt, FileStore.readText(odataDir, "/security-oauth2-client-credentials.json"),  5000, "odata")
                DbStore.importJsonToTable(sql, tenant, "security_secure_parameter",          capturedAt, FileStore.readText(odataDir, "/security-secure-parameters.json"),          5000, "odata")
                DbStore.importJsonToTable(sql, tenant, "security_keystore_entry",            capturedAt, FileStore.readText(odataDir, "/security-keystore-entries.json"),           5000, "odata")

                // -------------------------
                // Analysis inputs
                // -------------------------
                DbStore.importJsonToTable(sql, tenant, "bpmn_participant",       capturedAt, FileStore.readText(analysisDir, "/bpmn-participants.json"),            5000, "bpmn")
                // Analysis files are read from analysisDir and tagged "bpmn" instead of "odata".
                DbStore.importJsonToTable(sql, tenant, "bpmn_channel",           capturedAt, FileStore.readText(analysisDir, "/bpmn-channels.json"),                5000, "bpmn")
                DbStore.importJsonToTable(sql, tenant, "bpmn_channel_property",  capturedAt, FileStore.readText(analysisDir, "/bpmn-channels-properties.json"),     5000, "bpmn")
                DbStore.importJsonToTable(sql, tenant, "bpmn_activity",          capturedAt, FileStore.readText(analysisDir, "/bpmn-activities.json"),              5000, "bpmn")
                DbStore.importJsonToTable(sql, tenant, "bpmn_activity_property", capturedAt, FileStore.readText(analysisDir, "/bpmn-activities-properties.json"),   5000, "bpmn")

                DbStore.importJsonToTable(sql, tenant, "bpmn_groovy_script",     capturedAt, FileStore.readText(analysisDir, "/bpmn-groovy-scripts.json"),          5000, "bpmn")
                DbStore.importJsonToTable(sql, tenant, "bpmn_message_mapping",   capturedAt, FileStore.readText(analysisDir, "/bpmn-message-mappings.json"),        5000, "bpmn")
                DbStore.importJsonToTable(sql, tenant, "bpmn_xslt_mapping",      capturedAt, FileStore.readText(analysisDir, "/bpmn-xslt-mappings.json"),           5000, "bpmn")
                DbStore.importJsonToTable(sql, tenant, "bpmn_content_modifier",  capturedAt, FileStore.readText(analysisDir, "/bpmn-content-modifiers.json"),       5000, "bpmn")
                DbStore.importJsonToTable(sql, tenant, "bpmn_timer",             capturedAt, FileStore.readText(analysisDir, "/bpmn-timers.json"),                  5000, "bpmn")

                // Reassigned before each call; each report gets a one-element list, so every
                // workbook holds exactly one sheet.
                def viewNames
                // One exporter instance is reused for every workbook of this tenant.
                def exporter = new ExcelExporter()

                // The file suffix need not match the view name; for example, v_bpmn_activity
                // becomes iflow_step, so tenant "dev" gets dev_iflow_step.xlsx.
                viewNames = ["v_package"]
                generateExcel(sql, outputDir, tenant, "package", viewNames, exporter)

                viewNames = ["v_iflow"]
                generateExcel(sql, outputDir, tenant, "iflow", viewNames, exporter)

                viewNames = ["v_bpmn_participant"]
                generateExcel(sql, outputDir, tenant, "iflow_participant", viewNames, exporter)

                viewNames = ["v_bpmn_channel"]
                generateExcel(sql, outputDir, tenant, "iflow_channel", viewNames, exporter)

                viewNames = ["v_bpmn_channel_property"]
                generateExcel(sql, outputDir, tenant, "iflow_channel_property", viewNames, exporter)

                viewNames = ["v_sec_user_credential"]
                generateExcel(sql, outputDir, tenant, "security_user_credential", viewNames, exporter)

                viewNames = ["v_sec_oauth2_client_credential"]
                generateExcel(sql, outputDir, tenant, "security_oauth2_client_credential", viewNames, exporter)

                viewNames = ["v_sec_secure_parameter"]
                generateExcel(sql, outputDir, tenant, "security_secure_parameter", viewNames, exporter)

                viewNames = ["v_sec_keystore_entry"]
                generateExcel(sql, outputDir, tenant, "security_keystore_entry", viewNames, exporter)

                viewNames = ["v_configuration"]
                generateExcel(sql, outputDir, tenant, "iflow_configuration", viewNames, exporter)

                viewNames = ["v_resource"]
                generateExcel(sql, outputDir, tenant, "iflow_resource", viewNames, exporter)

                viewNames = ["v_script_collection"]
                generateExcel(sql, outputDir, tenant, "artifact_script_collection", viewNames, exporter)

                viewNames = ["v_message_mapping"]
                generateExcel(sql, outputDir, tenant, "artifact_message_mapping", viewNames, exporter)

                viewNames = ["v_value_mapping"]
                generateExcel(sql, outputDir, tenant, "artifact_value_mapping", viewNames, exporter)

                viewNames = ["v_runtime"]
                generateExcel(sql, outputDir, tenant, "artifact_runtime", viewNames, exporter)

                viewNames = ["v_bpmn_activity"]
                generateExcel(sql, outputDir, tenant, "iflow_step", viewNames, exporter)

                viewNames = ["v_bpmn_activity_property"]
                generateExcel(sql, outputDir, tenant, "iflow_step_property", viewNames, exporter)

                viewNames = ["v_bpmn_groovy_script"]
                generateExcel(sql, outputDir, tenant, "iflow_step_for_groovy_script", viewNames, exporter)

                viewNames = ["v_bpmn_message_mapping"]
                generateExcel(sql, outputDir, tenant, "iflow_step_for_message_mapping", viewNames, exporter)

                viewNames = ["v_bpmn_xslt_mapping"]
                generateExcel(sql, outputDir, tenant, "iflow_step_for_xslt_mapping", viewNames, exporter)

                viewNames = ["v_bpmn_content_modifier"]
                generateExcel(sql, outputDir, tenant, "iflow_step_for_content_modifier", viewNames, exporter)

                viewNames = ["v_bpmn_timer"]
                generateExcel(sql, outputDir, tenant, "iflow_timer", viewNames, exporter)

            } finally {
                // Runs even when an import or export throws. The exception still leaves run, so
                // any tenants after the failing one are not processed.
                sql?.close()
            }
        }
    }

    /**
     * exporter is untyped and called dynamically, so any object with a write(File, List) method
     * works. Sheets follow the order of viewNames.
     */
    static void generateExcel(Sql sql, File outputDir, String tenant, String fileSuffix, List<String> viewNames, def exporter) {

        println("")
        println("-------------------------------------------------")
        println("Generating ${fileSuffix} excel")

        // With tenant "dev" and suffix "package", this gives output/dev_package.xlsx under the
        // default output directory.
        File outFile = new File(outputDir, "${tenant}_${fileSuffix}.xlsx")
        List sheets = []

        // Each view becomes one sheet object, added in list order, so the sheet order in the
        // workbook follows viewNames.
        viewNames.each { viewName ->
            println("")
            // print leaves the line open, so the next output on stdout continues the same line.
            print("Processing view: ${viewName} - ")
            def sheet = SqlViewSheetBuilder.fromView(sql, viewName)
            sheets.add(sheet)
        }

        println("")
        println("")
        println("Writing Excel...")
        println("")
        // Every sheet is built before anything is written, so a view that fails to load throws
        // before the workbook file is created.
        exporter.write(outFile, sheets)

        println("")
        println("")

        // absolutePath is printed here, unlike the canonical paths used in run, so "." and ".."
        // segments are not resolved.
        println("Excel written: " + outFile.absolutePath)
    }

}
