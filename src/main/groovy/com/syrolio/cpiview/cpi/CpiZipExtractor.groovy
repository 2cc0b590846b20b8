/*
 * Reads a package ZIP held in memory to find its integration flows. The resources.cnt entry is
 * Base64-decoded and pretty-printed, then parsed into id/uniqueId/resourceType maps. The content
 * entry of each IFlow resource is then pulled out as raw bytes. Every call reads the ZIP again
 * from the byte array, and no state is kept between calls.
 */
package com.syrolio.cpiview.cpi

import com.syrolio.cpiview.util.JsonHelper
import com.syrolio.cpiview.util.ZipHelper

/**
 * CPI Zip Katalog<br>
 *
 */
class CpiZipExtractor {
    /**
     * Returns resources.cnt JSON
     *
     * @param packageBytes
     * Package ZIP Bytes
     * @return
     * resources.cnt JSON
     */
    String packageResourcesCnt(byte... packageBytes) {
        def resourcesCnt = ZipHelper.readEntryBase64Decoded(packageBytes, 'resources.cnt')
        // The pretty-printed text is what both callers of this method and resourcesKeys receive.
        resourcesCnt = JsonHelper.pretty(resourcesCnt)

        return resourcesCnt
    }

    /**
     * Returns package resources metadata as List<Map>, loaded from resources.cnt.<br>
     *
     * @param packageBytes
     * Package ZIP Bytes
     * @return
     * Package resources metadata
     */
    List<Map> resourcesKeys(byte... packageBytes) {
        def resourcesCnt = packageResourcesCnt(packageBytes)
        CpiJsonExtractor cpiJson = new CpiJsonExtractor()
        def resourcesKeys = cpiJson.packageResourcesKeys(resourcesCnt)

        return resourcesKeys
    }

    /**
     * IFlow Resource ZIPs.
     *
     * @param packageBytes
     * Package as ZIP.
     * @return
     * IFlow Resources as Maps with uniqueId and zipBytes
     */
    List<Map> iFlowZips(byte... packageBytes) {
        List resourcesKeys = resourcesKeys(packageBytes)

        def iflows = []
        resourcesKeys.each {
            // Only resources whose resourceType is exactly IFlow are collected.
            if (it.resourceType == 'IFlow') {
                def iflow = [:]

                // Content is stored under the resource id plus _content, so id abc reads entry
                // abc_content. The result is keyed by uniqueId rather than id.
                byte[] zip = ZipHelper.readEntryBytes(packageBytes, it.id + '_content')
                iflow.put('uniqueId', it.uniqueId)
                iflow.put('zipBytes', zip)

                iflows.add(iflow)
            }
        }

        return iflows
    }
}
