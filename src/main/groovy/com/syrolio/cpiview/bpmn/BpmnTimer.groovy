/*
 * Plain Groovy bean holding one integration-flow timer: owner, trigger, schedule key, cron
 * expression, time zone and description.
 */
package com.syrolio.cpiview.bpmn

class BpmnTimer {
    String packageId
    String iflowId

    String type
    String ownerType
    String ownerId
    String ownerName

    String triggerId
    String triggerName
    String componentVersion
    String scheduleKey
    String scheduleKeyResolved
    String cronExpression
    String timeZone

    String cronDescription
    }
