/*
 * Checks that ConfigurationIndex groups OData configuration rows by IflowId into key-to-value
 * maps: a null value becomes '', a row without ParameterKey is dropped, and an unknown iflow or a
 * document without results gives an empty map.
 */
package com.syrolio.cpiview.analyze

import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals

class ConfigurationIndexTest {

    @Test
    void groupsParametersByIflow() {
        def index = new ConfigurationIndex('''{"d":{"results":[
            {"IflowId":"F1","ParameterKey":"Host","ParameterValue":"a"},
            {"IflowId":"F2","ParameterKey":"Host","ParameterValue":"b"},
            {"IflowId":"F1","ParameterKey":"Empty","ParameterValue":null},
            {"IflowId":"F1","ParameterValue":"no key"}]}}''')

        assertEquals([Host: 'a', Empty: ''], index.forIflow('F1'))
        assertEquals([Host: 'b'], index.forIflow('F2'))
        assertEquals([:], index.forIflow('F3'))
        assertEquals([:], new ConfigurationIndex('{"d":{}}').forIflow('F1'))
    }
}
