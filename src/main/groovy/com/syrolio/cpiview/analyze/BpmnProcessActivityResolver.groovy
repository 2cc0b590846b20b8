/*
 * Replaces {{KEY}} placeholders in each property's raw value with config values and stores the
 * result in resolvedValue. The list method hands each string to resolveOnePass, which scans left
 * to right once.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnProcessActivityProperty

/**
 * 将 {@code {{KEY}}} 占位符替换为 cfg 中对应的值；未命中或值为空时保留原文。
 */
class BpmnProcessActivityResolver {

    static void resolveConfigToProperties(List<BpmnProcessActivityProperty> properties, Map<String, String> cfg) {
        if (!properties) {
            return
        }
        // A null config becomes empty, so every placeholder stays as written.
        if (cfg == null) {
            cfg = [:]
        }
        properties.each { prop ->
            prop.resolvedValue = resolveOnePass(prop.rawValue, cfg)
        }
    }

    /** 单遍占位符替换 */
    static String resolveOnePass(String input, Map<String, String> cfg) {
        if (input == null) {
            return null
        }
        if (!input.contains('{{')) {
            return input
        }
        StringBuilder out = new StringBuilder(input.length())
        int i = 0
        while (i < input.length()) {
            int start = input.indexOf('{{', i)
            if (start < 0) {
                out.append(input, i, input.length())
                break
            }
            out.append(input, i, start)
            int end = input.indexOf('}}', start + 2)
            // An unclosed {{ is copied verbatim with the rest of the input.
            if (end < 0) {
                out.append(input, start, input.length())
                break
            }
            String key = input.substring(start + 2, end)
            String v = cfg.get(key)
            // For example, "a{{X}}b" with X set to "" stays "a{{X}}b".
            if (v != null && v != '') {
                out.append(v)
            } else {
                out.append(input, start, end + 2)
            }
            // Resuming after }} means substituted text is never rescanned for placeholders.
            i = end + 2
        }
        return out.toString()
    }
}
