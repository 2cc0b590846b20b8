/*
 * Fills in and summarizes configuration properties of BPMN participant channels.
 * resolveConfigToProperties fills each property's resolvedValue by replacing {{key}} placeholders
 * in its rawValue with config values, one pass only. promoteCommonProperties then copies selected
 * properties onto their channel as plain fields. For address, resource, authentication method,
 * credential, key alias and location, it picks the first matching key from an ordered rule list.
 * Resolution should run before promotion, because promotion prefers resolvedValue over rawValue.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnParticipantChannel
import com.syrolio.cpiview.bpmn.BpmnParticipantChannelProperty

/**
 * Holds no state; every method is static and works only on the lists and map passed in.
 */
class BpmnParticipantChannelResolver {

    /**
     * Overwrites resolvedValue on every property in place. A null or empty list returns at once. A
     * null cfg is treated as empty, so placeholders stay as written.
     */
    static void resolveConfigToProperties(List<BpmnParticipantChannelProperty> properties, Map<String, String> cfg) {
        if (!properties) return
        if (cfg == null) cfg = [:]
        properties.each { prop ->
            prop.resolvedValue = resolveOnePass(prop.rawValue, cfg)
        }
    }

    // 不递归，只在当前 input 中做一次替换
    static String resolveOnePass(String input, Map<String, String> cfg) {
        // A null input stays null, and text without "{{" comes back as the same string without any
        // scan.
        if (input == null) return null
        if (!input.contains("{{")) return input

        StringBuilder sb = new StringBuilder(input.length())
        int i = 0

        while (i < input.length()) {
            // Example with cfg x=1: "a{{x}}b" copies "a", finds key "x", appends "1", then copies
            // "b", giving "a1b". With x unset the result is still "a{{x}}b".
            int start = input.indexOf("{{", i)
            if (start < 0) {
                sb.append(input, i, input.length())
                break
            }
            sb.append(input, i, start)
            // The search starts after the opening braces, so "{{}}" yields an empty key instead of
            // matching its own braces.
            int end = input.indexOf("}}", start + 2)
            if (end < 0) {
                // 没有匹配到}}，把剩余部分原样输出
                sb.append(input, start, input.length())
                break
            }
            // The key is not trimmed and nesting is not handled. In "{{a{{b}}" the key is "a{{b".
            String key = input.substring(start + 2, end)
            String val = cfg.get(key)
            // An empty config value counts as unset, so the placeholder is kept rather than
            // replaced with nothing.
            if (val != null && val != "") {
                // 命中cfg，用配置值替换占位符
                sb.append(val)
            } else {
                // cfg未配置，保留原始占位符文本（防止误删）
                sb.append(input, start, end + 2)
            }
            // Scanning resumes after "}}", so inserted values are never rescanned. A value that
            // itself contains "{{y}}" stays literal.
            i = end + 2
        }
        return sb.toString()
    }

    /**
     * Properties are matched to channels by channelId. A channel with no properties keeps its
     * existing fields.
     */
    static void promoteCommonProperties(List<BpmnParticipantChannel> channels, List<BpmnParticipantChannelProperty> properties) {
        def propsByChannel = properties.groupBy { it.channelId }
        channels.each { channel ->
            def props = propsByChannel[channel.id]
            if (!props) return
            // Each field is overwritten, with null when its key is absent. Keys are
            // case-sensitive: "system" and "ComponentType" must match exactly.
            channel.componentType = findValue(props, "ComponentType")
            channel.transportProtocol = findValue(props, "TransportProtocol")
            channel.messageProtocol = findValue(props, "MessageProtocol")
            channel.messageProtocolVersion = findValue(props, "MessageProtocolVersion")
            channel.transportProtocolVersion = findValue(props, "TransportProtocolVersion")
            channel.system = findValue(props, "system")
            // Order decides priority: the first key present among the channel's properties wins,
            // even if its value is empty. The chosen key is stored next to the value.
            def addressPromotedValue = findFirstPromoted(props, [
                    "httpAddressWithoutQuery",
                    "receiverAccountName", "senderAccountName", "Address_inbound", "receipientURL", "destination",
                    "ldapAddress", "edmxPath", "urlPath",
                    "Address", "address", "server", "hosts", "host"
            ])
            channel.address = addressPromotedValue?.value
            channel.addressKey = addressPromotedValue?.key
            def resourcePromotedValue = findFirstPromoted(props, [
                    "topicSubscriptions---if---consumerMode=DIRECT", "queueName---if---consumerMode=GUARANTEED", "resourcePathForOdatav4"
                    , "receiverContainerName", "senderContainerName", "QueueName_outbound", "QueueName_inbound", "destinationName",
                    "operationName", "ldapOperation"
                    , "resourcePath", "storageName", "queueName", "entitySet", "folder", "entity", "topic", "path"
            ])
            channel.resource = resourcePromotedValue?.value
            channel.resourceKey = resourcePromotedValue?.key
            def authenticationMethodPromotedValue = findFirstPromoted(props, [
                    "receiverAuthorization", "senderAuthorization"
                    , "authenticationMethod", "authenticationType", "AuthenticationType", "ldapAuthentication", "senderAuthType"
                    , "authentication", "auth"
            ])
            channel.authenticationMethod = authenticationMethodPromotedValue?.value
            channel.authenticationMethodKey = authenticationMethodPromotedValue?.key
            // A rule "target---if---k=v---and---k2=v2" takes target only when every listed
            // condition property exactly equals its value. Example:
            // "userRole---if---senderAuthType=RoleBased" picks userRole only if senderAuthType is
            // RoleBased.
            def credentialNamePromotedValue = findFirstPromoted(props, [
                    "userRole---if---senderAuthType=RoleBased", "userRole---if---authentication=basic",
                    "oauth2ClientCredentialsCredentialName---if---authenticationType=OAUTH2---and---oauthCredentialType=OAUTH2_CLIENT_CREDENTIALS",
                    "oauth2AuthorizationCodeCredentialName---if---authenticationType=OAUTH2---and---oauthCredentialType=OAUTH2_AUTHORIZATION_CODE",
                    "alias---if---authenticationMethod=Basic---and---ComponentType=HCIOData"
                    , "alias---if---ComponentType=SuccessFactors---and---MessageProtocol=SOAP"
                    , "alias---if---ComponentType=SuccessFactors---and---MessageProtocol=OData V2"
                    , "credentialName---if---authenticationMethod=OAuth2 Client Credentials", "credentialName---if---authenticationMethod=Basic", "credentialName---if---authentication=Basic"
                    , "credentialName---if---authentication=SASL", "credential_name---if---authentication=user_password", "credential_name---if---ComponentType=FTP"
                    , "BasicAuthCredentialName---if---AuthenticationType=BasicAuthentication", "username---if---authenticationType=BASIC"
                    , "userCredentialAlias---if---authenticationType=BasicAuthentication", "user---if---auth=loginPlain", "credentialName---if---authentication=Transport_OAuth2"
                    , "ldapCredentialName---if---ldapAuthentication=ldapAuthenticationSimple"
                    , "accessKey---if---receiverAuthorization=SharedAccesskey", "accessKey---if---senderAuthorization=SharedAccesskey"
                    , "sasToken---if---receiverAuthorization=SASTOKEN", "sasToken---if---senderAuthorization=SASTOKEN"
                    , "tokenCredential---if---auth=oauth", "tokenCredential---if---auth=loginEncrypted"
            ])
            channel.credentialName = credentialNamePromotedValue?.value
            channel.credentialNameKey = credentialNamePromotedValue?.key
            def keyAliasPromotedValue = findFirstPromoted(props, [
                    "clientCertificates---if---authentication=Client Certificate", "privateKeyAlias---if---authentication=Client Certificate",
                    "privateKeyAlias---if---authenticationMethod=Client Certificate", "privateKeyAlias---if---authentication=public_key",
                    "privateKeyAlias---if---authenticationType=ClientCertificate", "clientCertificates---if---senderAuthType=ClientCertificate"
            ])
            channel.keyAlias = keyAliasPromotedValue?.value
            channel.keyAliasKey = keyAliasPromotedValue?.key
            def locationIdPromotedValue = findFirstPromoted(props, [
                    "ldapLocationID", "mdnLocationID", "scc_location_id", "locationID", "locationId", "location_id"
            ])
            channel.locationId = locationIdPromotedValue?.value
            channel.locationIdKey = locationIdPromotedValue?.key
        }
    }

    /**
     * Uses Groovy truth, so an empty resolvedValue falls back to rawValue. findFirstPromoted falls
     * back only on null.
     */
    private static String findValue(List<BpmnParticipantChannelProperty> props, String key) {
        def p = props.find { it.key == key }
        return p?.resolvedValue ?: p?.rawValue
    }

    /**
     * Walks the rules in the given order and returns the key and value of the first rule that is
     * satisfied, or null when none is.
     */
    private static PromotedValue findFirstPromoted(List<BpmnParticipantChannelProperty> props, List<String> keysInOrder) {
        for (String rule : keysInOrder) {
            if (rule.contains("---if---")) {
                // The limit of 2 keeps any later "---if---" text inside the condition part.
                def parts = rule.split("---if---", 2)
                String targetKey = parts[0]
                String condExpr = parts[1] // authenticationMethod=Basic---and---ComponentType=HCIOData
                def conds = condExpr.split("---and---")
                boolean allMatch = true
                for (String cond : conds) {
                    int eq = cond.indexOf("=")
                    // A condition with no "=" or with nothing before it fails the whole rule
                    // rather than throwing.
                    if (eq <= 0) {
                        allMatch = false
                        break
                    }
                    String condKey = cond.substring(0, eq)
                    String condVal = cond.substring(eq + 1)
                    // A missing condition property fails the rule; it is not treated as a match.
                    def condProp = props.find { it.key == condKey }
                    if (condProp == null) {
                        allMatch = false
                        break
                    }
                    String actualVal = condProp.resolvedValue != null ? condProp.resolvedValue : condProp.rawValue
                    // The comparison is exact and case-sensitive on the resolved text. "Basic"
                    // does not match "basic", which is why some rules are listed twice with
                    // different case.
                    if (actualVal != condVal) {
                        allMatch = false
                        break
                    }
                }
                // A rule whose conditions fail is skipped, and the next rule in the list is tried.
                if (!allMatch) continue
                def p = props.find { it.key == targetKey }
                // Even when all conditions hold, a missing target property moves on to the next
                // rule.
                if (p == null) continue
                String v = p.resolvedValue != null ? p.resolvedValue : p.rawValue
                return new PromotedValue(key: targetKey, value: v)
            } else {
                // A rule without "---if---" matches on the property's presence alone.
                def p = props.find { it.key == rule }
                if (p != null) {
                    String v = p.resolvedValue != null ? p.resolvedValue : p.rawValue
                    return new PromotedValue(key: rule, value: v)
                }
            }
        }
        // Callers use ?. on the result, so no match sets both the value field and its key field to
        // null.
        return null
    }

}
