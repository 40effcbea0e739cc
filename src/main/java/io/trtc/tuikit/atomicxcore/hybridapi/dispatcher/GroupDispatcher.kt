/*
 * Forwards a group store's state fields and group events to a hybrid listener channel.
 * startObserving gives each watched state flow, and the group event flow, its own collector
 * coroutine on the inherited observerScope. Each collector wraps every emission in a map and
 * passes it to dispatchEvent, under a key copied from listenerKeyTemplate with the field name.
 * dispatchCurrentState answers a one-off request for a named field with its current value. Group
 * events are first turned into a type name plus a data map.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.group.GroupEvent
import io.trtc.tuikit.atomicxcore.api.group.GroupState
import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * Dispatcher for [GroupState] fields and [GroupEvent].
 *
 * Monitors: joinedGroupList / applicationList / unreadApplicationCount — from the store's state
 *           groupEvent                                                    — from the store's group event flow
 */
internal class GroupDispatcher(
    private val store: GroupStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit,
) : Dispatcher(onEvent) {

    /**
     * Holds an event's type name and its fields, which are sent to dispatchEvent under the keys
     * "eventType" and "data".
     */
    data class GroupEventPayload(val eventType: String, val data: Map<String, Any?>)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val s = store.state
        /**
         * Any other name, including "groupEvent", matches no branch and dispatches nothing,
         * because events have no stored current value to replay.
         */
        when (key.name) {
            "joinedGroupList"         -> dispatchEvent(key, mapOf("joinedGroupList" to s.joinedGroupList.value))
            "applicationList"         -> dispatchEvent(key, mapOf("applicationList" to s.applicationList.value))
            "unreadApplicationCount"  -> dispatchEvent(key, mapOf("unreadApplicationCount" to s.unreadApplicationCount.value))
        }
    }

    override fun startObserving() {
        val s = store.state
        // Each collect suspends for as long as its flow keeps emitting, so every flow needs a
        // separate launch, or later flows would never be collected.
        observerScope.launch {
            s.joinedGroupList.collect { v ->
                dispatchEvent(listenerKeyTemplate.copy(name = "joinedGroupList"), mapOf("joinedGroupList" to v))
            }
        }
        observerScope.launch {
            s.applicationList.collect { v ->
                dispatchEvent(listenerKeyTemplate.copy(name = "applicationList"), mapOf("applicationList" to v))
            }
        }
        observerScope.launch {
            s.unreadApplicationCount.collect { v ->
                dispatchEvent(listenerKeyTemplate.copy(name = "unreadApplicationCount"), mapOf("unreadApplicationCount" to v))
            }
        }
        observerScope.launch {
            store.groupEventFlow.collect { event ->
                val ep = toGroupEventPayload(event)
                val key = listenerKeyTemplate.copy(name = "groupEvent")
                dispatchEvent(key, mapOf("eventType" to ep.eventType, "data" to ep.data))
            }
        }
    }

    /**
     * Only empties the keys set held by the base Dispatcher, and the collectors launched above are
     * left to observerScope.
     */
    override fun stopObserving() { keys.clear() }

    /**
     * With no else branch, this expression compiles only while every GroupEvent subtype has a
     * case, so adding a subtype requires a new branch here. For example, OnKickedFromGroup with
     * groupID "g1" becomes ("OnKickedFromGroup", {groupID="g1", opUser=…}).
     */
    private fun toGroupEventPayload(event: GroupEvent): GroupEventPayload = when (event) {
        is GroupEvent.OnQuitFromGroup          -> GroupEventPayload("OnQuitFromGroup",          mapOf("groupID" to event.groupID))
        is GroupEvent.OnKickedFromGroup        -> GroupEventPayload("OnKickedFromGroup",        mapOf("groupID" to event.groupID, "opUser" to event.opUser))
        is GroupEvent.OnGroupDismissed         -> GroupEventPayload("OnGroupDismissed",         mapOf("groupID" to event.groupID, "opUser" to event.opUser))
        is GroupEvent.OnReceiveJoinApplication -> GroupEventPayload("OnReceiveJoinApplication", mapOf("groupID" to event.groupID, "member" to event.member, "opReason" to event.opReason))
        is GroupEvent.OnApplicationProcessed   -> GroupEventPayload("OnApplicationProcessed",   mapOf("groupID" to event.groupID, "opUser" to event.opUser, "opResult" to event.opResult, "opReason" to event.opReason))
        is GroupEvent.OnGroupJoinOptionUpdated   -> GroupEventPayload("OnGroupJoinOptionUpdated",   mapOf("groupID" to event.groupID, "option" to event.option))
        is GroupEvent.OnGroupInviteOptionUpdated -> GroupEventPayload("OnGroupInviteOptionUpdated", mapOf("groupID" to event.groupID, "option" to event.option))
        is GroupEvent.OnGroupProfileUpdated      -> GroupEventPayload("OnGroupProfileUpdated",      mapOf("groupInfo" to event.groupInfo))
        is GroupEvent.OnGroupOwnerUpdated        -> GroupEventPayload("OnGroupOwnerUpdated",        mapOf("groupID" to event.groupID, "newOwnerID" to event.newOwnerID))
    }
}
