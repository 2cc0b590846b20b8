/*
 * Unit tests for two analyzers fed with small BPMN documents built by Cli. The enricher (content
 * modifier) analyzer turns header and property settings into one row each: with componentVersion
 * 1.1 it reads the numbered HEADER_/property_ text entries, and with 1.5 it reads the headerTable
 * XML rows. The timer analyzer finds schedules on timer start events and on channels that carry a
 * scheduleKey, and splits each schedule into cron expression, time zone and a readable
 * description.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.Cli
import com.syrolio.cpiview.bpmn.BpmnTimer
import com.syrolio.cpiview.util.XmlHelper
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertNull

class BpmnActivityAnalyzersTest {

    /**
     * Parses one callActivity with id E, activityType Enricher and the given extra properties, and
     * returns the rows the analyzer reports for flow F1 of package P1.
     */
    private static def enricher(Map<String, String> props) {
        def root = XmlHelper.parse(Cli.iflw('', '<bpmn2:callActivity id="E" name="Set">' +
                Cli.props([activityType: 'Enricher'] + props) + '</bpmn2:callActivity>'))
        return BpmnActivityEnricherAnalyzer.analyze(root, 'F1', 'P1')
    }

    @Test
    void contentModifierRowsFromTextAndXml() {
        // Text form: fields are separated by ':;' and a key is joined to its value by ':=:'. The
        // trailing 'Default' has no ':=:' and so gives a null rowDefault, '{{v}}' stays
        // unresolved, and fields absent from property_1 stay null.
        def text = enricher([componentVersion: '1.1',
                             HEADER_1: 'Action:=:Create:;Type:=:constant:;Name:=:h1:;Value:=:{{v}}:;Default',
                             property_1: 'Action:=:Delete:;Name:=:p1',
                             headerTable: "<row><cell id='Name'>ignored</cell></row>"])
        // Header rows come before property rows, and rowTable is the lower-case 'header' or
        // 'property'.
        assertEquals([['header', 'Create', 'constant', 'h1', '{{v}}', null], ['property', 'Delete', null, 'p1', null, null]],
                text.collect { [it.rowTable, it.rowAction, it.rowType, it.rowName, it.rowValue, it.rowDefault] })

        // Table form: each <row> yields one header row keyed by cell id, and a missing Value cell
        // gives null. The empty propertyTable gives no rows, and every row carries the activity id
        // E and componentVersion 1.5.
        def xml = enricher([componentVersion: '1.5',
                            headerTable: "<row><cell id='Action'>Create</cell><cell id='Name'>h1</cell><cell id='Value'>x</cell></row>" +
                                    "<row><cell id='Action'>Delete</cell><cell id='Name'>h2</cell></row>",
                            propertyTable: ''])
        assertEquals([['header', 'Create', 'h1', 'x', 'E', '1.5'], ['header', 'Delete', 'h2', null, 'E', '1.5']],
                xml.collect { [it.rowTable, it.rowAction, it.rowName, it.rowValue, it.id, it.componentVersion] })
    }

    /**
     * Runs only the cron-splitting step on a timer whose resolved schedule key is given, without
     * any XML.
     */
    private static BpmnTimer cron(String scheduleKey) {
        def timer = new BpmnTimer(scheduleKeyResolved: scheduleKey)
        BpmnTimerAnalyzer.analyzeCronExpression(timer)
        return timer
    }

    @Test
    void timerSchedules() {
        // 'fireNow=true' is kept verbatim as both expression and description, with no time zone.
        def fireNow = cron('fireNow=true')
        assertEquals(['fireNow=true', 'fireNow=true', null], [fireNow.cronExpression, fireNow.cronDescription, fireNow.timeZone])

        // Table form: the second cell holds the cron with '+' for spaces, and
        // '&amp;trigger.timeZone=' introduces the zone, so '0+0+12+*+*+?' becomes '0 0 12 * * ?',
        // described as 'at 12:00'.
        def xml = cron('<row><cell>schedule1</cell><cell>0+0+12+*+*+?&amp;trigger.timeZone=UTC</cell></row>')
        assertEquals(['0 0 12 * * ?', 'UTC', 'at 12:00'], [xml.cronExpression, xml.timeZone, xml.cronDescription])

        // Text form: '--tz=' separates the zone, and hour 6 is zero-padded to 'at 06:00'.
        def text = cron('0 0 6 * * ?--tz=Europe/Berlin')
        assertEquals(['0 0 6 * * ?', 'Europe/Berlin', 'at 06:00'], [text.cronExpression, text.timeZone, text.cronDescription])

        // Text that is not a cron expression passes through unchanged as both expression and
        // description, with no zone.
        def invalid = cron('every day')
        assertEquals(['every day', 'every day'], [invalid.cronExpression, invalid.cronDescription])
        assertNull(invalid.timeZone)
    }

    @Test
    void timersAreTakenFromTimerStartEventsAndScheduledChannels() {
        // Of the two SFTP channels only Poll has a scheduleKey, and of the two start events only
        // S1 has a timer definition; Plain and S2 must yield no timer.
        def root = XmlHelper.parse(Cli.iflw(
                '<bpmn2:participant id="Ftp" name="FTP"/>' +
                        '<bpmn2:messageFlow id="Poll" name="SFTP" sourceRef="Ftp" targetRef="S2">' +
                        Cli.props([ComponentType: 'SFTP', scheduleKey: '0 0 6 * * ?']) + '</bpmn2:messageFlow>' +
                        '<bpmn2:messageFlow id="Plain" sourceRef="Ftp" targetRef="S2">' + Cli.props([ComponentType: 'SFTP']) + '</bpmn2:messageFlow>',
                '<bpmn2:startEvent id="S1" name="Timer"><bpmn2:timerEventDefinition>' +
                        Cli.props([activityType: 'StartTimerEvent', scheduleKey: 'fireNow=true']) + '</bpmn2:timerEventDefinition></bpmn2:startEvent>' +
                        '<bpmn2:startEvent id="S2" name="Start"/>'))

        def timers = BpmnTimerAnalyzer.analyze(root, 'F1', 'P1')

        // The event timer is listed before the channel timer. The event's owner is the process
        // Process_1, while the channel's owner is the sender participant Ftp, whose name FTP is
        // copied into ownerName.
        assertEquals([['Event', 'StartTimerEvent', 'Process_1', 'S1', 'fireNow=true'], ['Channel', 'SFTP', 'Ftp', 'Poll', '0 0 6 * * ?']],
                timers.collect { [it.type, it.ownerType, it.ownerId, it.triggerId, it.scheduleKey] })
        assertEquals('FTP', timers[1].ownerName)
    }
}
