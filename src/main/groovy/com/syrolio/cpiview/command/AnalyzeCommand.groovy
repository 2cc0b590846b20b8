/*
 * Turns the downloaded CPI artifacts for each tenant folder under the input directory into a set
 * of JSON fact files. For each tenant it reads iflows.json and configurations.json, builds one
 * configuration index, and then walks the listed iFlows one by one. Each iFlow ZIP yields its BPMN
 * XML, which is saved to disk, parsed once, and passed to the analyzers; configuration references
 * are resolved against that iFlow's own configuration. Results pile up in lists that are created
 * fresh for each tenant, and those lists are written out only after that tenant's last iFlow.
 */
package com.syrolio.cpiview.command

import com.syrolio.cpiview.analyze.BpmnActivityEnricherAnalyzer
import com.syrolio.cpiview.analyze.BpmnActivityMessageMappingAnalyzer
import com.syrolio.cpiview.analyze.BpmnActivityScriptAnalyzer
import com.syrolio.cpiview.analyze.BpmnActivityXSLTMappingAnalyzer
import com.syrolio.cpiview.analyze.BpmnParticipantAnalyzer
import com.syrolio.cpiview.analyze.BpmnParticipantChannelAnalyzer
import com.syrolio.cpiview.analyze.BpmnParticipantChannelResolver
import com.syrolio.cpiview.analyze.BpmnProcessActivityAnalyzer
import com.syrolio.cpiview.analyze.BpmnProcessActivityResolver
import com.syrolio.cpiview.analyze.BpmnTimerAnalyzer
import com.syrolio.cpiview.analyze.ConfigurationIndex
import com.syrolio.cpiview.cpi.CpiJsonExtractor
import com.syrolio.cpiview.util.FileStore
import com.syrolio.cpiview.util.JsonHelper
import com.syrolio.cpiview.util.XmlHelper
import com.syrolio.cpiview.util.ZipHelper

import picocli.CommandLine

/**
 * Picocli command implementation for the tool's "analyze" subcommand.
 * <p>
 * Responsibilities:
 * <ul>
 *   <li>Process every tenant folder found under the input directory.</li>
 *   <li>Coordinate analysis steps (delegating the heavy lifting to specialized analyzers).</li>
 *   <li>Write JSON outputs to each tenant's analysis folder.</li>
 * </ul>
 */
@CommandLine.Command(
        name = "analyze",
        description = "Analyze downloaded CPI artifacts into structured facts."
)
/**
 * Picocli fills inputDir from the command line before calling run(), so run() can rely on the
 * option being set.
 */
class AnalyzeCommand implements Runnable {

    @CommandLine.Option(
            names = ["-i", "--input"],
            defaultValue = "input",
            description = "Input directory containing raw CPI artifacts"
    )
    /**
     * Defaults to "input", relative to the working directory; every read and write below resolves
     * its path against this folder, so output lands inside the input tree.
     */
    File inputDir

    @Override
    void run() {
        // Fail fast if the caller did not provide/has a valid input directory.
        if (!inputDir.exists() || !inputDir.isDirectory()) {
            System.err.println("Input directory not found or not a folder: ${inputDir.canonicalPath}")
            // Returns from run() without throwing, so nothing is read or written.
            return
        }

        // listFiles() returns null when the folder can't be listed, and the safe call with the
        // Elvis fallback turns that into an empty list; plain files at this level are ignored, and
        // only sub-folders count as tenants.
        def tenantDirs = inputDir.listFiles()?.findAll { it.isDirectory() } ?: []

        if (tenantDirs.isEmpty()) {
            // Reached when the input folder exists but has no sub-folders.
            println "No tenant folders found under: ${inputDir.canonicalPath}"
            // Nothing to analyze; exit gracefully.
            return
        }

        // Give immediate feedback about how many tenants will be processed.
        println "Found ${tenantDirs.size()} tenant folder(s) under: ${inputDir.canonicalPath}"

        // One extractor is shared by every tenant.
        def cpiJsonExtractor = new CpiJsonExtractor()
        // Inside this closure, each return only ends the current tenant and moves on to the next,
        // like continue in a loop.
        tenantDirs.each { File tenantDir ->
            String tenant = tenantDir.name

            // Required input folder for this tenant.
            File odataDir = new File(tenantDir, "odata")
            // Only existence is checked here, not whether it is a folder; the iflows check below
            // covers the folder case for its own path.
            if (!odataDir.exists()) {
                println "Skip tenant '${tenant}': missing folder ${odataDir.canonicalPath}"
                return
            }

            // iFlows are expected to be stored as ZIP artifacts under /iflows.
            File iflowsDir = new File(odataDir, "iflows")
            if (!iflowsDir.exists() || !iflowsDir.isDirectory()) {
                println "Skip tenant '${tenant}': missing folder ${iflowsDir.canonicalPath}"
                return
            }

            // Files are expected in <input>/<tenant>/odata
            String iflowsJson = FileStore.readText(inputDir, "${tenant}/odata/iflows.json")
            // Both files sit in the same odata folder that was checked above, addressed relative
            // to inputDir.
            String configurationJson = FileStore.readText(inputDir, "${tenant}/odata/configurations.json")

            // Configuration index provides lookups for resolving BPMN/iFlow configuration values.
            def cfgIndex = new ConfigurationIndex(configurationJson)

            // Keys identify each iFlow (Id and PackageId).
            List<Map<String, String>> iflowsKeys = cpiJsonExtractor.iflowsKeys(iflowsJson)

            // Aggregated results across all iFlows in this tenant.
            List allParticipants = []
            // These lists are declared inside the tenant closure, so one tenant's results never
            // mix into another tenant's files.
            List allParticipantChannels = []
            List allParticipantChannelProperties = []
            List allProcessActivities = []
            List allProcessActivityProperties = []
            List allActivityGroovyScripts = []
            List allActivityMessageMappings = []
            List allActivityXSLTMappings = []
            List allActivityContentModifiers = []
            List allActivityTimers = []
            // idx is zero-based, hence idx + 1 in the progress line: the first of 12 iFlows prints
            // [1/12].
            iflowsKeys.eachWithIndex { Map key, int idx ->
                def iflowId = key['Id']
                // A missing key gives null, which the GString below renders as the text "null" in
                // the file name.
                def packageId = key["PackageId"]

                // Each iFlow artifact is stored as a ZIP file named "<packageId> --- <iflowId>.zip".
                def zipFilename = "${packageId} --- ${iflowId}.zip"

                // Friendly progress indicator (1-based index).
                println "  [${idx + 1}/${iflowsKeys.size()}] ${zipFilename}"

                // The path has to match the naming rule exactly: package "P" and iFlow "F" read
                // iflows/P --- F.zip.
                byte[] zipBytes = FileStore.readBytes(inputDir, "${tenant}/odata/iflows/${zipFilename}")
                if (zipBytes == null) return

                // Extract the first .iflw entry (iFlow BPMN XML) as text and keep a copy on disk.
                String iflwXml = ZipHelper.readFirstEntryStringByExtension(zipBytes, "iflw")

                // The copy is written before parsing, so the raw .iflw stays on disk even if
                // parsing fails; its name is the ZIP name run through stripZipExtension, with
                // .iflw added.
                FileStore.writeText(inputDir, tenant + "/analysis/iflows-bpmn/" + ZipHelper.stripZipExtension(zipFilename) + ".iflw", iflwXml)

                // This single parsed tree is shared by every analyzer call below for this iFlow.
                def root = XmlHelper.parse(iflwXml)

                // Parse participants (business process participants/endpoints).
                List participants = BpmnParticipantAnalyzer.analyze(root, iflowId, packageId)
                // The same participant list also drives the per-participant channel analysis
                // below.
                allParticipants.addAll(participants)

                // Configuration resolution is scoped per iFlow.
                def cfg = cfgIndex.forIflow(iflowId)

                // Analyze per-participant channel configuration and resolve configuration references.
                participants.each { participant ->
                    def channelResult = BpmnParticipantChannelAnalyzer.analyze(
                            root, participant.id, participant.name, participant.type, iflowId, packageId
                    )
                    // Resolution changes channelResult.properties first, so
                    // promoteCommonProperties receives the resolved properties.
                    BpmnParticipantChannelResolver.resolveConfigToProperties(channelResult.properties, cfg)
                    // Promote common properties onto the channels.
                    BpmnParticipantChannelResolver.promoteCommonProperties(channelResult.channels, channelResult.properties)

                    // Channels are collected only after promotion, so the promoted values reach
                    // the JSON.
                    allParticipantChannels.addAll(channelResult.channels)
                    allParticipantChannelProperties.addAll(channelResult.properties)
                }

                // Analyze process activities + their properties on the BPMN side.
                def activityResult = BpmnProcessActivityAnalyzer.analyze(root, iflowId, packageId)

                // Resolve any config references on the property level.
                BpmnProcessActivityResolver.resolveConfigToProperties(activityResult.properties, cfg)

                // Activity properties are collected after resolution has changed them.
                allProcessActivities.addAll(activityResult.activities)
                allProcessActivityProperties.addAll(activityResult.properties)

                // Extract embedded Groovy scripts referenced by Script activities.
                List groovyScripts = BpmnActivityScriptAnalyzer.analyzeGroovy(root, iflowId, packageId)
                allActivityGroovyScripts.addAll(groovyScripts)
                
                // Extract Message Mappings referenced by MessageMapping activities.
                List messageMappings =
                        BpmnActivityMessageMappingAnalyzer.analyze(root, iflowId, packageId)
                allActivityMessageMappings.addAll(messageMappings)
                
                // Extract XSLT Mappings referenced by XSLT mapping activities.
                List XSLTMappings =
                        BpmnActivityXSLTMappingAnalyzer.analyze(root, iflowId, packageId)
                allActivityXSLTMappings.addAll(XSLTMappings)
                
                // Extract All content Modifiers
                List contentModifiers =
                        BpmnActivityEnricherAnalyzer.analyze(root, iflowId, packageId)
                // Each content modifier keeps its raw rowValue and rowDefault and gains resolved
                // copies next to them, so both forms appear in the output.
                contentModifiers.each {
                    // Uses the same per-iFlow cfg as the channel and activity resolution.
                    it.rowValueResolved = BpmnProcessActivityResolver.resolveOnePass(
                            it.rowValue, cfg)
                    // The default is resolved separately from the value, with the same single
                    // pass.
                    it.rowDefaultResolved = BpmnProcessActivityResolver.resolveOnePass(
                            it.rowDefault, cfg)
                }
                allActivityContentModifiers.addAll(contentModifiers)

                // Extract timer events and analyze their schedule expressions.
                List timers = BpmnTimerAnalyzer.analyze(root, iflowId, packageId)
                // Timers get the same treatment: the raw scheduleKey is kept and a resolved copy
                // is added.
                timers.each {
                    it.scheduleKeyResolved = BpmnProcessActivityResolver.resolveOnePass(it.scheduleKey, cfg)
                    // Runs after scheduleKeyResolved has been set, so the timer passed in already
                    // carries the resolved key.
                    BpmnTimerAnalyzer.analyzeCronExpression(it)
                }
                allActivityTimers.addAll(timers)
            }

            // Write tenant-level aggregated outputs (one JSON per analysis area).
            println "Writing " + "/analysis/bpmn-participants.json"
            // Writing starts only once the loop over the tenant's iFlows has finished; an
            // exception in any iFlow leaves the closure before this point, so no files are written
            // for this tenant and later tenants are not processed.
            FileStore.writeText(inputDir, "${tenant}/analysis/bpmn-participants.json", JsonHelper.pretty(allParticipants))
            println "Writing " + "/analysis/bpmn-channels.json"
            FileStore.writeText(inputDir, "${tenant}/analysis/bpmn-channels.json", JsonHelper.pretty(allParticipantChannels))
            println "Writing " + "/analysis/bpmn-channels-properties.json"
            FileStore.writeText(inputDir, "${tenant}/analysis/bpmn-channels-properties.json", JsonHelper.pretty(allParticipantChannelProperties))
            println "Writing " + "/analysis/bpmn-activities.json"
            FileStore.writeText(inputDir, "${tenant}/analysis/bpmn-activities.json", JsonHelper.pretty(allProcessActivities))
            println "Writing " + "/analysis/bpmn-activities-properties.json"
            FileStore.writeText(inputDir, "${tenant}/analysis/bpmn-activities-properties.json", JsonHelper.pretty(allProcessActivityProperties))
            println "Writing " + "/analysis/bpmn-groovy-scripts.json"
            FileStore.writeText(inputDir, "${tenant}/analysis/bpmn-groovy-scripts.json", JsonHelper.pretty(allActivityGroovyScripts))
            println "Writing " + "/analysis/bpmn-message-mapping.json"
            FileStore.writeText(inputDir, "${tenant}/analysis/bpmn-message-mappings.json", JsonHelper.pretty(allActivityMessageMappings))
            println "Writing " + "/analysis/bpmn-xslt-mapping.json"
            FileStore.writeText(inputDir, "${tenant}/analysis/bpmn-xslt-mappings.json", JsonHelper.pretty(allActivityXSLTMappings))
            println "Writing " + "/analysis/bpmn-content-modifiers.json"
            FileStore.writeText(inputDir, "${tenant}/analysis/bpmn-content-modifiers.json", JsonHelper.pretty(allActivityContentModifiers))
            println "Writing " + "/analysis/bpmn-timers.json"
            // Every one of the ten files is written for each processed tenant, even when no iFlow
            // added anything to its list.
            FileStore.writeText(inputDir, "${tenant}/analysis/bpmn-timers.json", JsonHelper.pretty(allActivityTimers))
        }
    }
}
