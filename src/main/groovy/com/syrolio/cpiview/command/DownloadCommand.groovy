/*
 * Picocli command that copies one CPI tenant's content into a local folder. It reads OAuth
 * settings from a config file, then fetches a fixed series of trimmed OData lists and saves each
 * as pretty JSON under input/tenant/odata. Later lists depend on earlier ones: package ids from
 * the package list drive the iflow and script collection queries, and iflow keys drive the
 * resource and configuration queries. Last, it fetches artifact zips in parallel, split by whether
 * a package is read-only, so that every iflow ends up as a zip in one iflows folder.
 */
package com.syrolio.cpiview.command

import com.syrolio.cpiview.cpi.CpiApiClient
import com.syrolio.cpiview.cpi.CpiJsonExtractor
import com.syrolio.cpiview.cpi.CpiZipExtractor
import com.syrolio.cpiview.http.HttpClient
import com.syrolio.cpiview.http.OAuthTokenProvider
import com.syrolio.cpiview.util.FileStore
import com.syrolio.cpiview.util.JsonHelper
import com.syrolio.cpiview.util.OAuthHelper
import com.syrolio.cpiview.util.Parallel

import picocli.CommandLine

import java.util.concurrent.atomic.AtomicInteger

/**
 * Picocli binds the three options below and then calls run(); the only failure run() reports on
 * its own is a folder it cannot create.
 */
@CommandLine.Command(name = "download", description = "Download CPI content via API.")
class DownloadCommand implements Runnable {

    @CommandLine.Option(names = ["-c", "--config"], description = "OAuth config JSON file", required = true)
    File configFile

    @CommandLine.Option(names = ["-i", "--input"], description = "Input folder to store downloaded CPI content (default: input)", defaultValue = "input")
    File inputDir

    /**
     * The same value is passed to CpiApiClient and to both Parallel.run calls.
     */
    @CommandLine.Option(names = ["-p", "--parallel"], description = "Number of parallel threads for downloads (default: 4)", defaultValue = "4")
    int parallelism

    @Override
    void run() {
        // mkdirs also creates missing parent folders; if it fails, the command returns before the
        // config is read, so nothing is downloaded.
        if (!inputDir.exists()) {
            boolean ok = inputDir.mkdirs()
            if (!ok) {
                System.err.println("Failed to create input folder: ${inputDir.canonicalPath}")
                return
            }
        }

        println("")
        println("Parsing configFile.")
        // The tenant read here becomes the first path segment of every file saved below, so
        // several tenants can share one input folder.
        def oauth = OAuthHelper.fromFile(configFile)
        println "Tenant : " + oauth.tenant
        println "Hostname : " + oauth.hostname
        println "Base url : " + oauth.baseUrl

        def http = new HttpClient()
        def tokenProvider = new OAuthTokenProvider(http)
        def cpiApi = new CpiApiClient(http, tokenProvider, oauth.baseUrl, oauth.tokenUrl, oauth.clientId, oauth.clientSecret, parallelism)

        // Both stay null until the zip phases, where each phase sets total to its own list size
        // and a new counter, so progress starts again at zero for the second phase.
        def total = null
        def completed = null
        println("")
        println("Download started.")
        def cpiJsonExtractor = new CpiJsonExtractor()
        def cpiZipExtractor = new CpiZipExtractor()
        println("")
        println("Downloading runtime list.")
        def runtimesJson = cpiApi.getIntegrationRuntimeArtifactsTrimmed()
        FileStore.writeText(inputDir, oauth.tenant + "/odata/runtimes.json", JsonHelper.pretty(runtimesJson))
        println("Done.")

        println("")
        println("Downloading package list.")
        def packagesJson = cpiApi.getIntegrationPackagesTrimmed()
        FileStore.writeText(inputDir, oauth.tenant + "/odata/packages.json", JsonHelper.pretty(packagesJson))
        println("Done.")
        List packageIds = cpiJsonExtractor.packageIds(packagesJson)
        // This list decides later which of the two zip paths a package's iflows take.
        List packageIdsReadOnly = cpiJsonExtractor.packageIdsReadOnly(packagesJson)

        println("")
        println("Downloading iflow list.")
        // The query is scoped to the package ids just read, so it has to come after the package
        // list.
        def iflowsJson = cpiApi.getIntegrationDesigntimeArtifactsTrimmed(packageIds)
        FileStore.writeText(inputDir, oauth.tenant + "/odata/iflows.json", JsonHelper.pretty(iflowsJson))
        println("Done.")
        // The zip phase below uses each key's Id, Version and PackageId.
        List iflowsKeys = cpiJsonExtractor.iflowsKeys(iflowsJson)

        println("")
        println("Downloading iflow resource list.")
        // Resources and configurations are both fetched per iflow key, so neither call can move
        // above the iflow list.
        def resourcesJson = cpiApi.getIntegrationDesigntimeArtifactResourcesTrimmed(iflowsKeys)
        FileStore.writeText(inputDir, oauth.tenant + "/odata/resources.json", JsonHelper.pretty(resourcesJson))
        println("Done.")

        println("")
        println("Downloading iflow configuration list.")
        def configurationsJson = cpiApi.getIntegrationDesigntimeArtifactConfigurationsTrimmed(iflowsKeys)
        FileStore.writeText(inputDir, oauth.tenant + "/odata/configurations.json", JsonHelper.pretty(configurationsJson))
        println("Done.")

        println("")
        println("Downloading message mapping list.")
        def messageMappingsJson = cpiApi.getMessageMappingDesigntimeArtifactsTrimmed()
        FileStore.writeText(inputDir, oauth.tenant + "/odata/message-mappings.json", JsonHelper.pretty(messageMappingsJson))
        println("Done.")

        println("")
        println("Downloading value mapping list.")
        def valueMappingsJson = cpiApi.getValueMappingDesigntimeArtifactsTrimmed()
        FileStore.writeText(inputDir, oauth.tenant + "/odata/value-mappings.json", JsonHelper.pretty(valueMappingsJson))
        println("Done.")

        println("")
        println("Downloading script collection list.")
        def scriptCollectionsJson = cpiApi.getScriptCollectionDesigntimeArtifactsTrimmed(packageIds)
        FileStore.writeText(inputDir, oauth.tenant + "/odata/script-collections.json", JsonHelper.pretty(scriptCollectionsJson))
        println("Done.")

        println("")
        println("Downloading security - user credentials list.")
        def securityUserCredentialsJson = cpiApi.getSecurityUserCredentialsTrimmed()
        FileStore.writeText(inputDir, oauth.tenant + "/odata/security-user-credentials.json", JsonHelper.pretty(securityUserCredentialsJson))
        println("Done.")

        println("")
        println("Downloading security - oauth2 client credentials list.")
        def securityOAuth2ClientCredentialsJson = cpiApi.getSecurityOAuth2ClientCredentialsTrimmed()
        FileStore.writeText(inputDir, oauth.tenant + "/odata/security-oauth2-client-credentials.json", JsonHelper.pretty(securityOAuth2ClientCredentialsJson))
        println("Done.")

        println("")
        println("Downloading security - secure parameters list.")
        def securitySecureParametersJson = cpiApi.getSecuritySecureParametersTrimmed()
        FileStore.writeText(inputDir, oauth.tenant + "/odata/security-secure-parameters.json", JsonHelper.pretty(securitySecureParametersJson))
        println("Done.")

        println("")
        println("Downloading security - keystore entries list.")
        def securityKeystoreEntriesJson = cpiApi.getSecurityKeystoreEntriesTrimmed()
        FileStore.writeText(inputDir, oauth.tenant + "/odata/security-keystore-entries.json", JsonHelper.pretty(securityKeystoreEntriesJson))
        println("Done.")

        total = iflowsKeys.size()
        completed = new AtomicInteger(0)
        println("")
        println "Downloading iflow zip files (for editable packages)."
        // One closure call per iflow key, spread over parallelism threads; total and completed are
        // shared by all of them.
        Parallel.run(iflowsKeys, parallelism, "Parallel run") { key ->
            // iflows of read-only packages are taken from the package zips below
            if (!packageIdsReadOnly.contains(key.PackageId)) {
                byte[] artifactBytes = cpiApi.getIntegrationDesigntimeArtifactValue(key.Id, key.Version)
                // A key with PackageId P1 and Id F1 is saved as "P1 --- F1.zip".
                def zipFilename = key.PackageId + " --- " + key.Id + ".zip"
                FileStore.writeBytes(inputDir, oauth.tenant + "/odata/iflows/" + zipFilename, artifactBytes)
            }

            // Skipped read-only keys are counted too, so done reaches total and the bar ends at
            // 100%.
            int done = completed.incrementAndGet()
            // Groovy divides the two ints into a decimal, and assigning it to int drops the
            // fraction: 1 of 3 keys gives 33.33, which becomes 33.
            int percent = done * 100 / total
            // Locking System.out keeps two threads from mixing their output; the \r rewrites the
            // same console line each time.
            synchronized (System.out) {
                print("\rProgress: ${percent}% (${done}/${total}). ")
            }
        }
        println("Done.")

        total = packageIdsReadOnly.size()
        completed = new AtomicInteger(0)
        println("")
        println("Downloading package zip files (for read-only packages).")
        // Each read-only package is downloaded whole, and its iflows are taken from that package
        // zip.
        Parallel.run(packageIdsReadOnly, parallelism, "Parallel run") { packageId ->
            byte[] packageBytes = cpiApi.getIntegrationPackageValue(packageId)
            // A null package body writes nothing, neither the package zip nor its iflows, but it
            // still counts toward progress.
            if (packageBytes != null) {
                def packageZipFilename = packageId + ".zip"
                FileStore.writeBytes(inputDir, oauth.tenant + "/odata/read-only-packages/" + packageZipFilename, packageBytes)

                // Each extracted entry provides its own zip bytes and a uniqueId, which is used in
                // place of the iflow key's Id.
                List iFlowZips = cpiZipExtractor.iFlowZips(packageBytes)
                iFlowZips.each { iflow ->
                    byte[] artifactBytes = iflow.zipBytes
                    // This uses the same "packageId --- id.zip" pattern and folder as the editable
                    // path, so iflows from both sources sit side by side.
                    def iflowZipFilename = packageId + " --- " + iflow.uniqueId + ".zip"
                    FileStore.writeBytes(inputDir, oauth.tenant + "/odata/iflows/" + iflowZipFilename, artifactBytes)
                }
            }

            int done = completed.incrementAndGet()
            int percent = done * 100 / total
            synchronized (System.out) {
                print("\rProgress: ${percent}% (${done}/${total}). ")
            }
        }
        // Reached only after Parallel.run returns, so the final newline follows the last progress
        // update.
        println("Done.")

        println("")
        println("All download completed.")
    }
}
