/*
 * Finds the message flows attached to one participant and turns each into a channel record plus
 * one property record per configured key. Receivers match flows by targetRef and senders by
 * sourceRef. Any other type matches nothing, so the result stays empty. Property records leave
 * resolvedValue null for later resolution.
 */
package com.syrolio.cpiview.analyze

import com.syrolio.cpiview.bpmn.BpmnParticipantChannel
import com.syrolio.cpiview.bpmn.BpmnParticipantChannelAnalyzeResult
import com.syrolio.cpiview.bpmn.BpmnParticipantChannelProperty

class BpmnParticipantChannelAnalyzer {
    static BpmnParticipantChannelAnalyzeResult analyze(def root,String participantId, String participantName,String type,String iflowId,String packageId) {
        def result=new BpmnParticipantChannelAnalyzeResult()
        def channelFound=[]
        // Both spellings of the receiver type are accepted here, so raw and normalised type
        // strings match alike.
        if(type == 'EndpointReceiver' || type == 'EndpointRecevier') {
            channelFound=root.'bpmn2:collaboration'.'bpmn2:messageFlow'.findAll {
                it.@targetRef.text() == participantId
            }
        }
        if(type == 'EndpointSender') {
            channelFound=root.'bpmn2:collaboration'.'bpmn2:messageFlow'.findAll {
                it.@sourceRef.text() == participantId
            }
        }
        // For types other than sender or receiver, channelFound is still the empty list and no
        // records are added.
        channelFound.each { channel->
            String channelId=channel.@id.text()
            String channelName=channel.@name.text()
            Map rawProps=extractProperties(channel)
            result.channels << new BpmnParticipantChannel(
                id:channelId,
                name:channelName,
                type:type,
                participantId:participantId,
                participantName:participantName,
                iflowId:iflowId,
                packageId:packageId
            )
            // The property records repeat the channel and participant identity so each one can be
            // read on its own.
            rawProps.each { key,value->
                result.properties << new BpmnParticipantChannelProperty(
                    packageId: packageId,
                    iflowId: iflowId,
                    participantId: participantId,
                    participantName: participantName,
                    channelId: channelId,
                    channelName: channelName,
                    key: key,
                    rawValue: value,
                    resolvedValue: null
                )
            }
        }
        return result
    }
    private static Map<String,String> extractProperties(def channel) {
        Map props=[:]
        channel.'bpmn2:extensionElements'.each { ext->
            ext.'ifl:property'.each { p->
                String key=p.key.text()
                String raw=p.value.text()
                // A repeated key overwrites the earlier value, so each key yields one property per
                // channel.
                props[key]=raw
            }
        }
        return props
    }
}
