/*
 * Parses a JSON document of parameter rows once, at construction, into a lookup from IflowId to
 * ParameterKey to value, which forIflow then reads without reparsing.
 */
package com.syrolio.cpiview.analyze

import groovy.json.JsonSlurper

class ConfigurationIndex {
    private final Map<String, Map<String, String>> byIflowId

    ConfigurationIndex(String jsonText) {
        this.byIflowId = index(jsonText)
    }

    Map<String, String> forIflow(String iflowId) {
        // An unknown id yields a fresh empty map, never null.
        this.byIflowId[iflowId] ?: [:]
    }

    // Groups the OData "d.results" parameter rows by IflowId, then by ParameterKey.
    private static Map<String, Map<String, String>> index(String jsonText) {
        if (!jsonText) {
            return [:]
        }
        // A missing d or results gives null, which fails the List check below.
        def results = new JsonSlurper().parseText(jsonText)?.d?.results
        if (!(results instanceof List)) {
            return [:]
        }

        Map idx = [:]
        results.each { r ->
            def iflowId = r.IflowId
            def key = r.ParameterKey
            if (!iflowId || !key) {
                return
            }
            // A null value becomes an empty string, and a repeated key keeps the last row's value.
            def value = r.ParameterValue?.toString() ?: ''
            if (!idx.containsKey(iflowId)) {
                idx[iflowId] = [:]
            }
            idx[iflowId][key] = value
        }
        return idx
    }
}
