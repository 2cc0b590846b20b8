/*
 * Parses an XML string without validation or namespace awareness, returning null for null or empty
 * input.
 */
package com.syrolio.cpiview.util

import groovy.xml.XmlSlurper

class XmlHelper {
    static def parse(String xml) {
        if (!xml) return null
        return new XmlSlurper(false, false).parseText(xml)
    }
}
