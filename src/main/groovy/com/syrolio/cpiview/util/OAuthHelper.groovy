/*
 * Loads an OAuth client configuration from a JSON file and exposes its settings through getters.
 * Every getter reads the nested object, and the host-based values parse its url again on each
 * call.
 */
package com.syrolio.cpiview.util

import groovy.json.JsonSlurper

class OAuthHelper {

    private final Map root

    private OAuthHelper(Map root) {
        this.root = root
    }

    /**
     * Fails early when the file is missing, reporting the absolute path before any parsing is
     * attempted.
     */
    static OAuthHelper fromFile(File file) {
        if (!file.exists()) {
            throw new IllegalArgumentException("OAuth config file not found: ${file.canonicalPath}")
        }
        def json = new JsonSlurper().parse(file)
        // Settings are read from the nested "oauth" object
        return new OAuthHelper(json as Map)
    }

    String getClientId() {
        return root.oauth?.clientid
    }

    String getClientSecret() {
        return root.oauth?.clientsecret
    }

    String getBaseUrl() {
        return root.oauth?.url
    }

    String getTokenUrl() {
        return root.oauth?.tokenurl
    }

    String getHostname() {
        def url = root.oauth?.url
        return new URI(url).host
    }

    String getTenant() {
        def url = root.oauth?.url
        def host = new URI(url).host
        // Tenant is the first label of the host name
        return host.tokenize('.')[0]
    }
}
