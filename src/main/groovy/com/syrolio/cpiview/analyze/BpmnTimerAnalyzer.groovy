/*
 * Builds a list of BpmnTimer records from a parsed BPMN integration-flow document and then works
 * out the cron details of each one. analyze gathers schedule keys from process timer start events
 * and from message flows that carry a schedule. Once a timer's scheduleKeyResolved has been filled
 * in, analyzeCronExpression sorts the key into one of three formats. It then fills in the cron
 * expression, the time zone and an English description.
 */
package com.syrolio.cpiview.analyze

import com.cronutils.descriptor.CronDescriptor
import com.cronutils.model.CronType
import com.cronutils.model.definition.CronDefinitionBuilder
import com.cronutils.parser.CronParser
import com.syrolio.cpiview.bpmn.BpmnTimer
import com.syrolio.cpiview.util.XmlHelper
import org.quartz.CronExpression

class BpmnTimerAnalyzer {

    /**
     * Returns Event timers first, then Channel timers, each tagged with the given iflowId and
     * packageId.
     */
    static List<BpmnTimer> analyze(def root, String iflowId, String packageId) {

        List timers = []

        // Events
        root.'bpmn2:process'.each { process ->
            process.'bpmn2:startEvent'.each { event ->
                Map props = BpmnProcessActivityAnalyzer.extractProperties(event.'bpmn2:timerEventDefinition')
                String activityType = props['activityType']
                // A start event only counts as a timer when its timerEventDefinition properties
                // name StartTimerEvent, compared without regard to case; returning here skips only
                // this event in the each loop.
                if (!BpmnProcessActivityAnalyzer.equalsIgnoreCase(activityType, "StartTimerEvent")) {
                    return
                }
                BpmnTimer timer = new BpmnTimer()
                timer.iflowId = iflowId
                timer.packageId = packageId
                timer.type = "Event"
                timer.ownerType = props['activityType']
                timer.ownerId = process.@id?.text()
                timer.ownerName = process.@name?.text()
                timer.triggerId = event.@id?.text()
                timer.triggerName = event.@name?.text()
                timer.componentVersion = props['componentVersion']
                timer.scheduleKey = props['scheduleKey']
                timers.add(timer)
            }
        }

        // Channels
        root.'bpmn2:collaboration'.'bpmn2:messageFlow'.each { channel ->
            Map props = BpmnParticipantChannelAnalyzer.extractProperties(channel)
            // Message flows without a scheduleKey property are not scheduled channels, so they are
            // skipped.
            if (props['scheduleKey'] == null) {
                return
            }
            BpmnTimer timer = new BpmnTimer()
            def participantId = channel.@sourceRef?.text()
            // The owner is the participant whose id matches the flow's sourceRef.
            def participantName = root.'bpmn2:collaboration'.'bpmn2:participant'
                .find{ participant -> participant.@id == participantId}.@name
            timer.iflowId = iflowId
            timer.packageId = packageId
            timer.type = "Channel"
            timer.ownerType = props['ComponentType']
            timer.ownerId = participantId
            timer.ownerName = participantName
            timer.triggerId = channel.@id?.text()
            timer.triggerName = channel.@name?.text()
            timer.componentVersion = props['componentVersion']
            timer.scheduleKey = props['scheduleKey']
            timers.add(timer)
        }

        return timers
    }

    /**
     * Needs scheduleKeyResolved to be set first. A fireNow=true key is copied as both expression
     * and description. A key starting with <row> is read as an XML table, and any other key as
     * plain text.
     */
    static void analyzeCronExpression(BpmnTimer timer) {
        if (timer.scheduleKeyResolved.equalsIgnoreCase("fireNow=true")) {
            timer.cronExpression = timer.scheduleKeyResolved
            timer.cronDescription = timer.scheduleKeyResolved
            return
        }
        if (timer.scheduleKeyResolved.startsWith("<row>")) {
            updateCronExpressionFromXml(timer)
            updateCronDescription(timer)
        } else {
            updateCronExpressionFromText(timer)
            updateCronDescription(timer)
        }
    }

    private static void updateCronExpressionFromXml(BpmnTimer timer) {
        // Wrapping the key in a rows element gives the row fragments a single root to parse under.
        def rows = XmlHelper.parse("<rows>" + timer.scheduleKeyResolved + "</rows>")
        rows.'row'.each { row ->
            if (row.'cell'[0].text() == "schedule1") {
                // Plus signs stand for spaces, so a cell such as 0+0+12+*+*+?&trigger.timeZone=UTC
                // gives the expression 0 0 12 * * ? and the zone UTC.
                def scheduleKey = row.'cell'[1].text()
                    .replace("+", " ")
                def split = scheduleKey.split("&trigger.timeZone=")
                timer.cronExpression = split[0].trim()
                if (split.size() > 1) {
                    timer.timeZone = split[1]
                }
            }
        }
    }

    private static void updateCronExpressionFromText(BpmnTimer timer) {
        // For example, 0 0 6 * * ?--tz=UTC splits into the expression 0 0 6 * * ? and the zone
        // UTC; without --tz= the time zone is left as it was.
        def split = timer.scheduleKeyResolved.split("--tz=")
        timer.cronExpression = split[0].trim()
        if (split.size() > 1) {
            timer.timeZone = split[1]
        }
    }

    private static void updateCronDescription(BpmnTimer timer) {
        // An empty or null expression leaves cronDescription unset.
        if (timer.cronExpression) {
            // Checking with Quartz first means only valid expressions reach the cron-utils parser;
            // invalid text is shown unchanged as its own description.
            if (CronExpression.isValidExpression(timer.cronExpression)) {
                def definition = CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ)
                def parser = new CronParser(definition)
                def cron = parser.parse(timer.cronExpression)
                def descriptor = CronDescriptor.instance(Locale.ENGLISH)
                timer.cronDescription = descriptor.describe(cron)
            } else {
                timer.cronDescription = timer.cronExpression
            }
        }
    }


}
