/*
 * Wraps an OData REST API whose paths sit under /api/v1, reading integration packages, designtime
 * artifacts and their resources and configurations, value and message mappings, runtime artifacts
 * and security artifacts. Each single-request method asks the token provider for a bearer token
 * using the stored token URL and client credentials, then sends a GET through the HttpClient and
 * returns the body unchanged as text or bytes. The list-taking overloads call the single-request
 * methods for every key through Parallel.run, take each response's d.results array, merge the
 * arrays and re-serialize them as one {d:{results:[...]}} document, printing progress as items
 * finish. Trimmed variants pass that JSON text through JsonHelper to strip OData metadata and
 * deferred fields. The fields are final, so the merge state lives only in locals of each batch
 * call.
 */
package com.syrolio.cpiview.cpi

import com.syrolio.cpiview.http.HttpClient
import com.syrolio.cpiview.http.OAuthTokenProvider
import com.syrolio.cpiview.util.JsonHelper
import com.syrolio.cpiview.util.Parallel
import groovy.json.JsonOutput
import groovy.json.JsonSlurper

import java.util.concurrent.atomic.AtomicInteger

class CpiApiClient {
    private final HttpClient http
    private final OAuthTokenProvider tokenProvider
    private final String baseUrl
    private final String tokenUrl
    private final String clientId
    private final String clientSecret
    /**
     * Concurrency setting passed as the second argument to Parallel.run by each of the four batch
     * methods; no other method reads it.
     */
    private final int parallelism

    CpiApiClient(HttpClient http, OAuthTokenProvider tokenProvider, String baseUrl, String tokenUrl, String clientId, String clientSecret, int parallelism) {
        this.http = http
        this.tokenProvider = tokenProvider
        this.baseUrl = baseUrl
        this.tokenUrl = tokenUrl
        this.clientId = clientId
        this.clientSecret = clientSecret
        this.parallelism = parallelism
    }

    /**
     * Retrieves a list of integration packages.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     *
     * API: GET /api/v1/IntegrationPackages
     */
    String getIntegrationPackages() {
        // A token is requested before every request with the same three stored values, so any
        // reuse of tokens between calls is up to the provider.
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Returns the raw OData body with its d/results envelope intact, which the Trimmed variant
        // then reduces.
        return http.get("${baseUrl}/api/v1/IntegrationPackages",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a trimmed list of integration packages.
     *
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getIntegrationPackagesTrimmed() {
        String jsonText = getIntegrationPackages()
        // The fetch must come first because the trimming works on the complete response text.
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves the content of a specific integration packages.
     *
     * @return The content as a byte array.
     * @throws Exception if the request fails.
     * 
     * API: GET /api/v1/IntegrationPackages('{PackageID}')/$value
     * Path Params:
     *  - Id (string): Technical name of the package.
     */
    byte[] getIntegrationPackageValue(String packageId) {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // The dollar sign is escaped so Groovy keeps the literal $value segment instead of
        // interpolating a variable; packageId is placed between the single quotes as given.
        return http.getBytes("${baseUrl}/api/v1/IntegrationPackages('${packageId}')/\$value",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a list of designtime artifacts for a specific package.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     *
     * API: GET /api/v1/IntegrationPackages('{PackageID}')/IntegrationDesigntimeArtifacts
     * Path Params:
     *  - PackageId (string): Technical name of the package.
     */
    String getIntegrationDesigntimeArtifacts(String packageId) {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Also the per-package worker for the list overload below, which parses what this returns.
        return http.get("${baseUrl}/api/v1/IntegrationPackages('${packageId}')/IntegrationDesigntimeArtifacts",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a list of designtime artifacts for multiple packages, processing them in parallel.
     *
     * @param packageIds A list of technical names of packages to retrieve artifacts for.
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getIntegrationDesigntimeArtifacts(List<String> packageIds) {
        // One slurper is created per batch call and used by every worker closure.
        def slurper = new JsonSlurper()
        // Results are appended as packages finish, so the merged order follows completion order
        // rather than the order of packageIds.
        List allResults = Collections.synchronizedList([])
        // Denominator for the progress percentage; it is only divided into inside the per-package
        // closure.
        def total = packageIds.size()
        // The atomic counter gives each finishing worker a distinct count, so the reported done
        // values do not repeat even when workers finish together.
        def completed = new AtomicInteger(0)

        // The closure runs once per package id, with the label and the parallelism setting passed
        // along to Parallel.run.
        Parallel.run(packageIds, parallelism, "Parallel run") { packageId ->
            def jsonText = getIntegrationDesigntimeArtifacts(packageId)
            def parsed = slurper.parseText(jsonText)
            // A response without d or results, or with an empty array, contributes an empty list,
            // so that package adds nothing instead of failing on null.
            def results = parsed?.d?.results ?: []
            // The block holds the list's own lock, so one package's entries are added together and
            // are not interleaved with another worker's.
            synchronized(allResults) {
                allResults.addAll(results)
            }
    
            int done = completed.incrementAndGet()
            // Groovy integer division yields a BigDecimal that is truncated on assignment to int;
            // for example, done 1 of total 3 gives 33.33, stored as 33.
            int percent = (done * 100 / total)

            // Locking System.out keeps concurrent progress lines from mixing; the leading carriage
            // return rewrites the same console line, and there is no trailing newline.
            synchronized(System.out) {
                print "\rProgress: ${percent}% (${done}/${total}). "
            }
        }

        // Rebuilds the same envelope that a single-package response has, so callers and the
        // trimming helper can treat merged and single results alike.
        def combined = [d: [results: allResults]]
        return JsonOutput.prettyPrint(JsonOutput.toJson(combined))
    }

    /**
     * Retrieves a trimmed list of designtime artifacts for multiple packages.
     *
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getIntegrationDesigntimeArtifactsTrimmed(List<String> packageIds) {
        String jsonText = getIntegrationDesigntimeArtifacts(packageIds)
        // Trimming runs once on the merged document rather than on each package's response.
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves the content of a specific integration designtime artifacts.
     *
     * @return The content as a byte array.
     * @throws Exception if the request fails.
     * 
     * API: GET /api/v1/IntegrationDesigntimeArtifacts(Id='{Id}',Version='{Version}')/$value
     * Path Params:
     *  - Id (string): Technical name of artifact.
     *  - Version (string): Version of the artifact.
     */
    byte[] getIntegrationDesigntimeArtifactValue(String id, String version) {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Id and Version form the composite key inside the parentheses, and both are inserted as
        // given between single quotes.
        return http.getBytes("${baseUrl}/api/v1/IntegrationDesigntimeArtifacts(Id='${id}',Version='${version}')/\$value",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a list of artifact resources of the designtime artifact.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     *
     * API: GET /api/v1/IntegrationDesigntimeArtifacts(Id='{Id}',Version='{Version}')/Resources
     * Path Params:
     *  - Id (string): Technical name of artifact.
     *  - Version (string): Version of the artifact.
     */
    String getIntegrationDesigntimeArtifactResources(String id, String version) {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Also called once per key by the list overload below.
        return http.get("${baseUrl}/api/v1/IntegrationDesigntimeArtifacts(Id='${id}',Version='${version}')/Resources",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a list of resources for multiple designtime artifacts in parallel.
     * Each result also includes the iflowId in the "IflowId" field.
     * 
     * @param iflowsKeys A list of maps, where each map contains the keys "Id", "Version", and "PackageId".
     * @return The combined JSON response from the API, as a string, with the "IflowId" included in each result.
     * @throws Exception if the request fails for any artifact.
     */
    String getIntegrationDesigntimeArtifactResources(List<Map> iflowsKeys) {
        // Same fan-out and merge pattern as the package batch above, keyed by artifact maps
        // instead of package ids.
        def slurper = new JsonSlurper()
        List allResults = Collections.synchronizedList([])
        def total = iflowsKeys.size()
        def completed = new AtomicInteger(0)

        Parallel.run(iflowsKeys, parallelism, "Parallel run") { key ->
            def jsonText = getIntegrationDesigntimeArtifactResources(key.Id, key.Version)
            def parsed = slurper.parseText(jsonText)
            def results = parsed?.d?.results ?: []
            // Each resource entry is tagged in place so its owner is still known after merging;
            // for example, key [Id:'A', Version:'1', PackageId:'P'] gives every resource from that
            // call IflowId 'A' and PackageId 'P'.
            results.each { it.IflowId = key.Id; it.PackageId = key.PackageId }
            synchronized(allResults) {
                allResults.addAll(results)
            }

            // Progress counts keys, not resources, so an artifact with many resources still
            // advances the count by one.
            int done = completed.incrementAndGet()
            int percent = (done * 100 / total)

            synchronized(System.out) {
                print "\rProgress: ${percent}% (${done}/${total}). "
            }
        }

        // Tagged entries keep all the fields the API returned, plus the two added ones.
        def combined = [d: [results: allResults]]
        return JsonOutput.prettyPrint(JsonOutput.toJson(combined))
    }

    /**
     * Retrieves a trimmed list of resources for multiple designtime artifacts in parallel.
     * Each result also includes the iflowId in the "IflowId" field.
     * 
     * @param iflowsKeys A list of maps, where each map contains the keys "Id", "Version", and "PackageId".
     * @return The trimmed JSON response from the API, as a string, with the "IflowId" included in each result.
     * @throws Exception if the request fails for any artifact.
     */
    String getIntegrationDesigntimeArtifactResourcesTrimmed(List<Map> iflowsKeys) {
        // The IflowId and PackageId tags are added before trimming, so they appear in the trimmed
        // output as well.
        String jsonText = getIntegrationDesigntimeArtifactResources(iflowsKeys)
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves a list of configurations of the designtime artifact.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     *
     * API: GET /api/v1/IntegrationDesigntimeArtifacts(Id='{Id}',Version='{Version}')/Configurations
     * Path Params:
     *  - Id (string): Technical name of artifact.
     *  - Version (string): Version of the artifact.
     */
    String getIntegrationDesigntimeArtifactConfigurations(String id, String version) {
        // Also the per-key worker for the configuration batch below.
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        return http.get("${baseUrl}/api/v1/IntegrationDesigntimeArtifacts(Id='${id}',Version='${version}')/Configurations",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a list of configurations for multiple designtime artifacts in parallel.
     * Entries with the parameter key "SAP_ProfileId" are left out; each result gets
     * the "IflowId" and "PackageId" fields.
     *
     * @param iflowsKeys A list of maps, where each map contains the keys "Id", "Version", and "PackageId".
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getIntegrationDesigntimeArtifactConfigurations(List<Map> iflowsKeys) {
        def slurper = new JsonSlurper()
        List allResults = Collections.synchronizedList([])
        def total = iflowsKeys.size()
        def completed = new AtomicInteger(0)

        Parallel.run(iflowsKeys, parallelism, "Parallel run") { key ->
            def jsonText = getIntegrationDesigntimeArtifactConfigurations(key.Id, key.Version)
            def parsed = slurper.parseText(jsonText)
            def results = parsed?.d?.results ?: []
            // The filter is applied before tagging and matches without regard to case, so
            // "sap_profileid" is dropped just like "SAP_ProfileId", while a key such as "Timeout"
            // is kept; findAll returns a new list, which is why results is reassigned.
            results = results.findAll { !it.ParameterKey.equalsIgnoreCase("SAP_ProfileId") }
            // Only the entries that pass the filter are tagged with the owning artifact and
            // package.
            results.each { it.IflowId = key.Id; it.PackageId = key.PackageId }
            synchronized(allResults) {
                allResults.addAll(results)
            }

            // A key counts as done even if the filter removed all of its entries.
            int done = completed.incrementAndGet()
            int percent = (done * 100 / total)

            synchronized(System.out) {
                print "\rProgress: ${percent}% (${done}/${total}). "
            }
        }

        // Filtered-out entries never enter the merged list, so the combined document holds only
        // the kept parameters.
        def combined = [d: [results: allResults]]
        return JsonOutput.prettyPrint(JsonOutput.toJson(combined))
    }

    /**
     * Retrieves a trimmed list of configurations for multiple designtime artifacts in parallel.
     *
     * @param iflowsKeys A list of maps, where each map contains the keys "Id", "Version", and "PackageId".
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getIntegrationDesigntimeArtifactConfigurationsTrimmed(List<Map> iflowsKeys) {
        String jsonText = getIntegrationDesigntimeArtifactConfigurations(iflowsKeys)
        // Trimming runs on the filtered and tagged merge, so it never sees the SAP_ProfileId
        // entries.
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves a list of Value Mapping designtime artifacts.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     *
     * API: GET /api/v1/ValueMappingDesigntimeArtifacts
     */
    String getValueMappingDesigntimeArtifacts() {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Lists value mappings across the tenant in a single request, so there is no package or
        // parallel variant.
        return http.get("${baseUrl}/api/v1/ValueMappingDesigntimeArtifacts",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a trimmed list of Value Mapping designtime artifacts.
     *
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getValueMappingDesigntimeArtifactsTrimmed() {
        String jsonText = getValueMappingDesigntimeArtifacts()
        // Same fetch-then-trim order as the other Trimmed methods.
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves a list of Message Mapping designtime artifacts.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     *
     * API: GET /api/v1/MessageMappingDesigntimeArtifacts
     */
    String getMessageMappingDesigntimeArtifacts() {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Lists message mappings across the tenant in a single request, with no package parameter.
        return http.get("${baseUrl}/api/v1/MessageMappingDesigntimeArtifacts",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a trimmed list of Message Mapping designtime artifacts.
     *
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getMessageMappingDesigntimeArtifactsTrimmed() {
        String jsonText = getMessageMappingDesigntimeArtifacts()
        // Trimming runs on the complete single response.
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves a list of Runtime objects.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     *
     * API: GET /api/v1/IntegrationRuntimeArtifacts
     */
    String getIntegrationRuntimeArtifacts() {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Lists deployed runtime artifacts in one request; the designtime keys used elsewhere are
        // not needed here.
        return http.get("${baseUrl}/api/v1/IntegrationRuntimeArtifacts",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a trimmed list of Runtime objects.
     *
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getIntegrationRuntimeArtifactsTrimmed() {
        String jsonText = getIntegrationRuntimeArtifacts()
        // Trimming runs on the complete single response.
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves all the script collection designtime artifacts from the given integration package.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     * 
     * API: GET /api/v1/IntegrationPackages('{PackageID}')/ScriptCollectionDesigntimeArtifacts
     * Path Params:
     *  - Id (string): Technical name of package.
     */
    String getScriptCollectionDesigntimeArtifacts(String packageId) {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Also the per-package worker for the script collection batch below.
        return http.get("${baseUrl}/api/v1/IntegrationPackages('${packageId}')/ScriptCollectionDesigntimeArtifacts",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a list of script collection designtime artifacts for multiple packages, processing them in parallel.
     *
     * @param packageIds A list of technical names of packages to retrieve artifacts for.
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getScriptCollectionDesigntimeArtifacts(List<String> packageIds) {
        def slurper = new JsonSlurper()
        List allResults = Collections.synchronizedList([])
        def total = packageIds.size()
        def completed = new AtomicInteger(0)

        // Same pattern as the designtime artifact batch, but entries are not tagged with IflowId
        // or PackageId; they carry only the fields the API returned.
        Parallel.run(packageIds, parallelism, "Parallel run") { packageId ->
            def jsonText = getScriptCollectionDesigntimeArtifacts(packageId)
            def parsed = slurper.parseText(jsonText)
            // A package with no script collections contributes an empty list instead of failing on
            // null.
            def results = parsed?.d?.results ?: []
            synchronized(allResults) {
                allResults.addAll(results)
            }
    
            int done = completed.incrementAndGet()
            // Same truncating percentage as above; for example, done 2 of total 3 gives 66.
            int percent = (done * 100 / total)

            synchronized(System.out) {
                print "\rProgress: ${percent}% (${done}/${total}). "
            }
        }

        // Wraps the merged entries in the same single-response envelope so the Trimmed variant can
        // handle them.
        def combined = [d: [results: allResults]]
        return JsonOutput.prettyPrint(JsonOutput.toJson(combined))
    }

    /**
     * Retrieves a trimmed list of script collection designtime artifacts for multiple packages.
     *
     * @param packageIds A list of package IDs.
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getScriptCollectionDesigntimeArtifactsTrimmed(List<String> packageIds) {
        String jsonText = getScriptCollectionDesigntimeArtifacts(packageIds)
        // Trimming runs once on the merged document.
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves a list of the user credential artifacts.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     * 
     * API: GET /api/v1/UserCredentials
     */
    String getSecurityUserCredentials() {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Returns user credential entries as received, including their nested descriptor objects.
        return http.get("${baseUrl}/api/v1/UserCredentials",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a trimmed list of the user credential artifacts.
     *
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getSecurityUserCredentialsTrimmed() {
        String jsonText = getSecurityUserCredentials()
        // Flattening runs before metadata removal, so the nested SecurityArtifactDescriptor is
        // still present when the fields Type, DeployedBy, DeployedOn and Status are named for it.
        jsonText = JsonHelper.flattenNestedFields(jsonText, "SecurityArtifactDescriptor", "Type,DeployedBy,DeployedOn,Status", "")
        // The second pass works on the already flattened text.
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves a list of the OAuth2.0 client credential artifacts.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     *
     * API: GET /api/v1/OAuth2ClientCredentials
     */
    String getSecurityOAuth2ClientCredentials() {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Same token-then-GET sequence as the other single-request methods.
        return http.get("${baseUrl}/api/v1/OAuth2ClientCredentials",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a trimmed list of the OAuth2.0 client credential artifacts.
     *
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getSecurityOAuth2ClientCredentialsTrimmed() {
        String jsonText = getSecurityOAuth2ClientCredentials()
        // Same descriptor flattening as the user credential list, with the same field names, again
        // before metadata removal.
        jsonText = JsonHelper.flattenNestedFields(jsonText, "SecurityArtifactDescriptor", "Type,DeployedBy,DeployedOn,Status", "")
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves a list of the secure parameter artifacts.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     *
     * API: GET /api/v1/SecureParameters
     */
    String getSecuritySecureParameters() {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Same token-then-GET sequence as the other single-request methods.
        return http.get("${baseUrl}/api/v1/SecureParameters",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a trimmed list of the secure parameter artifacts.
     *
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getSecuritySecureParametersTrimmed() {
        String jsonText = getSecuritySecureParameters()
        // Unlike the credential lists, this goes straight to metadata removal with no flattening
        // step.
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }

    /**
     * Retrieves a list of the keystore entry artifacts.
     *
     * @return The JSON response from the API, as a string.
     * @throws Exception if the request fails.
     *
     * API: GET /api/v1/KeystoreEntries
     */
    String getSecurityKeystoreEntries() {
        String token = tokenProvider.getToken(tokenUrl, clientId, clientSecret)
        // Same token-then-GET sequence as the other single-request methods.
        return http.get("${baseUrl}/api/v1/KeystoreEntries",
                ["Authorization": "Bearer ${token}", "Accept": "application/json"])
    }

    /**
     * Retrieves a trimmed list of the keystore entry artifacts.
     *
     * @return The trimmed JSON response from the API, as a string.
     * @throws Exception if the request fails.
     */
    String getSecurityKeystoreEntriesTrimmed() {
        String jsonText = getSecurityKeystoreEntries()
        // Like secure parameters, keystore entries are only stripped of metadata and deferred
        // fields, with no flattening.
        return JsonHelper.removeMetadataAndDeferredFieldsFromODataResult(jsonText)
    }
}
