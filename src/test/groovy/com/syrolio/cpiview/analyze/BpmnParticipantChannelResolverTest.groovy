/*
 * Tests the channel resolver: single-pass replacement of {{name}} placeholders from an iflow's
 * configuration, and promotion of chosen raw channel properties (credential, authentication,
 * address, resource) onto the channel together with the key each came from.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnParticipantChannel
import com.syrolio.cpiview.bpmn.BpmnParticipantChannelProperty
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertNull

class BpmnParticipantChannelResolverTest {

    @Test
    void placeholdersAreReplacedOnlyWhenSetAndNotEmpty() {
        def cfg = [host: 'erp.example.com', empty: '']
        // Only keys that are set and not empty are replaced: {{unset}} has no entry and {{empty}}
        // maps to '', so both stay as written.
        assertEquals('https://erp.example.com/{{unset}}/{{empty}}',
                BpmnParticipantChannelResolver.resolveOnePass('https://{{host}}/{{unset}}/{{empty}}', cfg))
        // An unclosed '{{port' is not treated as a placeholder and is left as it is.
        assertEquals('erp.example.com:{{port', BpmnParticipantChannelResolver.resolveOnePass('{{host}}:{{port', cfg))
        assertNull(BpmnParticipantChannelResolver.resolveOnePass(null, cfg))
    }

    /**
     * Resolves each raw value against cfg before promoting onto channel C1, so promotion sees
     * resolved values, as '{{auth}}' becoming 'Basic' shows.
     */
    private static BpmnParticipantChannel promote(Map<String, String> raw, Map<String, String> cfg) {
        def channel = new BpmnParticipantChannel(id: 'C1')
        def props = raw.collect { k, v -> new BpmnParticipantChannelProperty(channelId: 'C1', key: k, rawValue: v) }
        BpmnParticipantChannelResolver.resolveConfigToProperties(props, cfg)
        BpmnParticipantChannelResolver.promoteCommonProperties([channel], props)
        return channel
    }

    @Test
    void promotionFollowsRuleOrderAndConditions() {
        // For HCIOData with Basic authentication the credential comes from alias rather than
        // credentialName, the address from address and the resource from entitySet.
        def odata = promote([ComponentType: 'HCIOData', authenticationMethod: '{{auth}}', alias: 'u1',
                             credentialName: 'c1', address: 'https://a', entitySet: 'Orders'], [auth: 'Basic'])
        assertEquals(['alias', 'u1', 'Basic'], [odata.credentialNameKey, odata.credentialName, odata.authenticationMethod])
        assertEquals(['address', 'https://a', 'entitySet', 'Orders'], [odata.addressKey, odata.address, odata.resourceKey, odata.resource])

        // For HTTP the credential comes from credentialName, and httpAddressWithoutQuery wins over
        // address when both are present.
        def http = promote([ComponentType: 'HTTP', authenticationMethod: 'Basic', alias: 'u1', credentialName: 'c1',
                            httpAddressWithoutQuery: 'https://h', address: 'https://a'], [:])
        assertEquals(['credentialName', 'c1'], [http.credentialNameKey, http.credentialName])
        assertEquals('httpAddressWithoutQuery', http.addressKey)

        // With authenticationMethod None no credential rule matches, so neither value nor key is
        // set, although a credentialName is present.
        def noMatch = promote([ComponentType: 'HTTP', authenticationMethod: 'None', credentialName: 'c1'], [:])
        assertNull(noMatch.credentialName)
        assertNull(noMatch.credentialNameKey)
    }
}
