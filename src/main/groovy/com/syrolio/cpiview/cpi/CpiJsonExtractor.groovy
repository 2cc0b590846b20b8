/*
 * Parses CPI JSON text with JsonSlurper and copies selected fields into plain lists. The methods
 * share no state and can be called in any order. The package and iflow methods read the OData
 * envelope d.results, while packageResourcesKeys reads the top-level resources array of a
 * resources.cnt document. Results keep the order of the source array.
 */
package com.syrolio.cpiview.cpi

import groovy.json.JsonSlurper

/**
 * JSON Extractor für multiple CPI Odata API properties bzw. resources.cnt.<br>
 *
 */
class CpiJsonExtractor {
    /**
     * Package Ids
     *
     * @param packagesJson
     * Package Metadata Odata JSON
     * @return
     * Package Ids
     */
    List<String> packageIds(String packagesJson) {
        def root = new JsonSlurper().parseText(packagesJson)
        def packageIds = []
        root.d.results.each {
            packageIds << it.Id
        }
        return packageIds
    }

    /**
     * Ids of the packages in mode READ_ONLY
     *
     * @param packagesJson
     * Package Metadata Odata JSON
     * @return
     * Package Ids
     */
    List<String> packageIdsReadOnly(String packagesJson){
        def root = new JsonSlurper().parseText(packagesJson)
        def packageIds = []
        root.d.results.each {
            // The match is exact and case-sensitive, so packages with any other Mode or with no
            // Mode are left out.
            if (it.Mode == 'READ_ONLY')
                packageIds << it.Id
        }
        return packageIds
    }
    /**
     * IFlows Keys
     *
     * @param iflowsJson
     * IFlow Metatdata Odata JSON
     * @return
     * IFlows Keys
     */
    List<Map> iflowsKeys(String iflowsJson) {
        def root = new JsonSlurper().parseText(iflowsJson)

        def iflows = []
        root.d.results.each {
            // Id, Version and PackageId are copied as-is, so a field absent from the JSON is
            // stored as a null value rather than skipped.
            def iflow = [:]
            iflow.put('Id', it.Id)
            iflow.put('Version', it.Version)
            iflow.put('PackageId', it.PackageId)

            iflows.add(iflow)
        }

        return iflows
    }

    /**
     * Package Resources Keys
     *
     * @param resourcesCntJson
     * Package Resources Metadata JSON
     * @return
     * Package Resources Keys
     */
    List<Map> packageResourcesKeys(String resourcesCntJson) {
        def root = new JsonSlurper().parseText(resourcesCntJson)

        def resourcesKeys = []
        // resources.cnt entries use lower camel keys (id, uniqueId, resourceType), unlike the
        // capitalised OData field names read above.
        root.resources.each {
            def resourceKeys = [:]
            resourceKeys.put('id', it.id)
            resourceKeys.put('uniqueId', it.uniqueId)
            resourceKeys.put('resourceType', it.resourceType)

            resourcesKeys.add(resourceKeys)
        }
        return resourcesKeys
    }
}
