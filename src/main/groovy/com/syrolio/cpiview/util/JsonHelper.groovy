/*
 * Static helpers that parse JSON text with JsonSlurper, reshape the parsed maps and lists, and
 * re-serialize with pretty printing. The OData helpers expect a root shaped like
 * {"d":{"results":[...]}} and edit each entry of results in place before serializing the whole
 * root. Calls share no state.
 */
package com.syrolio.cpiview.util

import groovy.json.JsonOutput
import groovy.json.JsonSlurper

class JsonHelper {

    /**
     * 美化JSON字符串
     * @param jsonText 原始JSON字符串
     * @return 格式化后的JSON字符串
     */
    static String pretty(String jsonText) {
        def slurper = new JsonSlurper()
        def jsonObj = slurper.parseText(jsonText)
        // The parse-then-serialize round trip reformats the text; the Object overload below skips
        // parsing.
        return JsonOutput.prettyPrint(JsonOutput.toJson(jsonObj))
    }

    /**
     * 美化JSON对象
     * @param jsonObj JSON对象
     * @return 格式化后的JSON字符串
     */
    static String pretty(Object jsonObj) {
        return JsonOutput.prettyPrint(JsonOutput.toJson(jsonObj))
    }

    /**
     * 从OData返回结果中删除指定字段
     * @param jsonText 原始JSON字符串
     * @param fieldList 要删除的字段列表，多个字段使用逗号分隔
     * @return 处理后的JSON字符串
     */
    static String removeFieldsFromODataResult(String jsonText, String fieldList) {
        def slurper = new JsonSlurper()
        def root = slurper.parseText(jsonText)
        def fields = fieldList.split(',')*.trim()
        root.d.results.each { result ->
            fields.each { field ->
                result.remove(field)
            }
        }
        return JsonOutput.prettyPrint(JsonOutput.toJson(root))
    }

    /**
     * 特殊方法，从OData返回结果中删除__metadata字段和__deferred属性
     * @param jsonText 原始JSON字符串
     * @return 处理后的JSON字符串
     */
    static String removeMetadataAndDeferredFieldsFromODataResult(String jsonText) {
        def slurper = new JsonSlurper()
        def root = slurper.parseText(jsonText)
        root.d.results.each { result ->
            // 删除__metadata字段
            result.remove('__metadata')

            // 删除所有包含__deferred的属性
            def keysToRemove = result.findAll { key, value ->
                value instanceof Map && value.size() == 1 && value.containsKey('__deferred')
            }.collect { it.key }

            keysToRemove.each { key ->
                result.remove(key)
            }
        }

        return JsonOutput.prettyPrint(JsonOutput.toJson(root))
    }

    /**
     * 将内嵌的子对象字段扁平化到父对象中
     * @param jsonText 原始JSON字符串
     * @param nestedObjectName 需要处理的内嵌对象名称（如CP_PRODUCT）
     * @param fieldList 要提取的字段列表，多个字段使用逗号分隔
     * @param prefix 提取字段在父对象中的前缀（默认为空）
     * @param removeNestedObject 是否移除原始嵌套对象（默认为true）
     * @return 处理后的JSON字符串
     */
    static String flattenNestedFields(String jsonText, String nestedObjectName, String fieldList, String prefix = '', boolean removeNestedObject = true) {
        def slurper = new JsonSlurper()
        def root = slurper.parseText(jsonText)
        def fields = fieldList.split(',')*.trim()

        root.d.results.each { result ->
            def nestedObj = result[nestedObjectName]
            // Entries whose nested value is missing or not a Map are left untouched, and their
            // nested value is not removed.
            if (nestedObj instanceof Map) {

                // 提取指定字段到父对象
                fields.each { field ->
                    if (nestedObj.containsKey(field)) {
                        // An empty prefix is false in Groovy, so the name stays as is; prefix "P_"
                        // with field "NAME" gives "P_NAME", overwriting any existing parent key of
                        // that name.
                        def targetFieldName = prefix ? "${prefix}${field}" : field
                        result[targetFieldName] = nestedObj[field]
                    }
                }

                // 移除原始嵌套对象
                if (removeNestedObject) {
                    result.remove(nestedObjectName)
                }
            }
        }

        return JsonOutput.prettyPrint(JsonOutput.toJson(root))
    }
}
