/*
 * Stand-in for the integration tenant: a small local replacement of its OAuth token endpoint and
 * of the OData API under /api/v1 that `download` reads, not the tenant itself. It serves only the
 * requests that CpiApiClient makes, and builds every answer from a data folder:
 *   settings.json  client id/secret it issues tokens to, token lifetime, packages it refuses to export
 *   odata.json     the entity lists, and the configuration parameters of each iflow
 *   iflows/<Id>/   the files of each iflow; zipped on request, also listed as its resources
 * Start: java -cp target/cpiview-1.0.0.jar groovy.ui.GroovyMain stubs/TenantServer.groovy <port> <data dir>
 */
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import groovy.json.JsonOutput
import groovy.json.JsonSlurper

import java.nio.charset.StandardCharsets
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

int port = args[0] as int
File dataDir = new File(args[1])
Map settings = new JsonSlurper().parse(new File(dataDir, 'settings.json')) as Map
Map odata = new JsonSlurper().parse(new File(dataDir, 'odata.json')) as Map
// Issued tokens stay valid for the whole run whatever expiresIn reports, unlike the real token
// endpoint, where a token stops being accepted once its lifetime has passed.
Set<String> tokens = Collections.synchronizedSet(new HashSet<String>())

def send = { HttpExchange ex, int status, byte[] body, String type ->
    ex.responseHeaders.add('Content-Type', type)
    ex.sendResponseHeaders(status, body.length)
    ex.responseBody.withCloseable { it.write(body) }
}
def sendJson = { HttpExchange ex, int status, Object value ->
    send(ex, status, JsonOutput.toJson(value).getBytes(StandardCharsets.UTF_8), 'application/json')
}
def error = { HttpExchange ex, int status, String message ->
    sendJson(ex, status, [error: [code: status as String, message: [lang: 'en', value: message]]])
}

def zip = { Map<String, byte[]> entries ->
    def bos = new ByteArrayOutputStream()
    new ZipOutputStream(bos).withCloseable { zos ->
        entries.each { name, bytes ->
            zos.putNextEntry(new ZipEntry(name))
            zos.write(bytes)
            zos.closeEntry()
        }
    }
    bos.toByteArray()
}
def iflowFiles = { String id ->
    File dir = new File(dataDir, "iflows/${id}")
    List<File> files = []
    if (dir.isDirectory()) dir.eachFileRecurse(groovy.io.FileType.FILES) { files << it }
    files.sort().collectEntries { [(dir.toPath().relativize(it.toPath()).toString().replace('\\', '/')): it.bytes] }
}
def resourceTypes = [groovy: 'groovy', gsh: 'groovy', js: 'js', mmap: 'mmap', xsl: 'xslt', xslt: 'xslt',
                     xsd: 'xsd', wsdl: 'wsdl', jar: 'jar', edmx: 'edmx', json: 'json']
def resources = { String id ->
    iflowFiles(id).collectMany { name, bytes ->
        String type = resourceTypes[name.tokenize('.').last()]
        name.startsWith('src/main/resources/') && type ?
                [[Name: name.tokenize('/').last(), ResourceType: type, ReferencedResourceType: '',
                  ResourceSize: bytes.length as String, ResourceSizeUnit: 'byte']] : []
    }
}
def packageZip = { String packageId ->
    def iflows = odata.IntegrationDesigntimeArtifacts.findAll { it.PackageId == packageId }
    def cnt = [resources: iflows.collect {
        [id: UUID.nameUUIDFromBytes(it.Id.getBytes(StandardCharsets.UTF_8)).toString().replace('-', ''),
         uniqueId: it.Id, name: it.Name, resourceType: 'IFlow', version: it.Version]
    }]
    Map<String, byte[]> entries = ['resources.cnt': Base64.encoder.encode(JsonOutput.toJson(cnt).getBytes(StandardCharsets.UTF_8))]
    cnt.resources.each { entries[it.id + '_content'] = zip(iflowFiles(it.uniqueId)) }
    zip(entries)
}

def server = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, port), 0)

server.createContext('/oauth/token') { HttpExchange ex ->
    Map form = ex.requestBody.getText('UTF-8').tokenize('&').collectEntries {
        def kv = it.split('=', 2)
        [(URLDecoder.decode(kv[0], 'UTF-8')): kv.size() > 1 ? URLDecoder.decode(kv[1], 'UTF-8') : '']
    }
    if (ex.requestMethod != 'POST' || form.grant_type != 'client_credentials'
            || form.client_id != settings.clientId || form.client_secret != settings.clientSecret) {
        sendJson(ex, 401, [error: 'invalid_client'])
        return
    }
    String token = UUID.randomUUID().toString()
    tokens << token
    sendJson(ex, 200, [access_token: token, token_type: 'bearer', expires_in: settings.expiresIn])
}

server.createContext('/api/v1/') { HttpExchange ex ->
    String auth = ex.requestHeaders.getFirst('Authorization')
    if (!auth?.startsWith('Bearer ') || !tokens.contains(auth.substring(7))) {
        error(ex, 401, 'Unauthorized')
        return
    }
    // Only the path is matched and the query string is ignored, so OData options such as $filter
    // or $top have no effect, and every list comes back whole.
    String path = ex.requestURI.path.substring('/api/v1/'.length())
    def results = { List list -> sendJson(ex, 200, [d: [results: list ?: []]]) }
    def m
    if ((m = path =~ /^IntegrationPackages\('([^']*)'\)\/(.+)$/)) {
        String packageId = m[0][1]
        String part = m[0][2]
        if (!odata.IntegrationPackages.any { it.Id == packageId }) {
            error(ex, 404, "Integration package ${packageId} does not exist")
        } else if (part == '$value' && settings.exportDenied.contains(packageId)) {
            error(ex, 403, "You cannot export a package that contains proprietary content: ${packageId}")
        } else if (part == '$value') {
            send(ex, 200, packageZip(packageId), 'application/zip')
        } else if (part in ['IntegrationDesigntimeArtifacts', 'ScriptCollectionDesigntimeArtifacts']) {
            results(odata[part].findAll { it.PackageId == packageId })
        } else {
            error(ex, 404, "Resource not found: ${path}")
        }
    } else if ((m = path =~ /^IntegrationDesigntimeArtifacts\(Id='([^']*)',Version='([^']*)'\)\/(.+)$/)) {
        String id = m[0][1]
        String version = m[0][2]
        String part = m[0][3]
        if (!odata.IntegrationDesigntimeArtifacts.any { it.Id == id && it.Version == version }) {
            error(ex, 404, "Integration artifact ${id} with version ${version} does not exist")
        } else if (part == '$value') {
            send(ex, 200, zip(iflowFiles(id)), 'application/zip')
        } else if (part == 'Resources') {
            results(resources(id))
        } else if (part == 'Configurations') {
            results(odata.Configurations[id])
        } else {
            error(ex, 404, "Resource not found: ${path}")
        }
    } else if (path in ['IntegrationPackages', 'MessageMappingDesigntimeArtifacts', 'ValueMappingDesigntimeArtifacts',
                        'IntegrationRuntimeArtifacts', 'UserCredentials', 'OAuth2ClientCredentials', 'SecureParameters',
                        'KeystoreEntries']) {
        results(odata[path])
    } else {
        error(ex, 404, "Resource not found: ${path}")
    }
}

server.start()
println "Tenant stand-in listening on http://localhost:${port} (data: ${dataDir.canonicalPath})"
server
