/*
 * Forwards message read-receipt and reaction-user state from a MessageActionStore to a hybrid
 * bridge as named events through the inherited dispatchEvent. Each event key carries one of six
 * property names, and its payload is a one-entry map under that same name. dispatchCurrentState
 * answers one request with a snapshot of the current value, while startObserving pushes each later
 * change. Both read the store's state and report through the onEvent callback handed to the base
 * class.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.message.MessageActionState
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * listenerKeyTemplate supplies every field of the keys built in startObserving except name, which
 * copy overwrites for each property.
 */
class MessageActionDispatcher(
    private val store: MessageActionStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.state
        // Matching is on the exact name string; a name outside the six cases falls through and
        // dispatches nothing.
        when (key.name) {
            "unreadMemberList" -> dispatchEvent(key, mapOf("unreadMemberList" to state.unreadMemberList.value))
            "hasMoreUnreadMembers" -> dispatchEvent(key, mapOf("hasMoreUnreadMembers" to state.hasMoreUnreadMembers.value))
            "readMemberList" -> dispatchEvent(key, mapOf("readMemberList" to state.readMemberList.value))
            "hasMoreReadMembers" -> dispatchEvent(key, mapOf("hasMoreReadMembers" to state.hasMoreReadMembers.value))
            "reactionUserList" -> dispatchEvent(key, mapOf("reactionUserList" to state.reactionUserList.value))
            "hasMoreReactionUsers" -> dispatchEvent(key, mapOf("hasMoreReactionUsers" to state.hasMoreReactionUsers.value))
        }
    }

    override fun startObserving() {
        val state = store.state
        // Each property gets its own coroutine in observerScope, so the six flows emit
        // independently with no ordering between them; e.g. a new readMemberList value L yields a
        // key named readMemberList with payload {readMemberList: L}.
        observerScope.launch {
            state.readMemberList.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "readMemberList"), mapOf("readMemberList" to it))
            }
        }
        observerScope.launch {
            state.hasMoreReadMembers.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreReadMembers"), mapOf("hasMoreReadMembers" to it))
            }
        }
        observerScope.launch {
            state.unreadMemberList.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "unreadMemberList"), mapOf("unreadMemberList" to it))
            }
        }
        observerScope.launch {
            state.hasMoreUnreadMembers.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreUnreadMembers"), mapOf("hasMoreUnreadMembers" to it))
            }
        }
        observerScope.launch {
            state.reactionUserList.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "reactionUserList"), mapOf("reactionUserList" to it))
            }
        }
        observerScope.launch {
            state.hasMoreReactionUsers.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreReactionUsers"), mapOf("hasMoreReactionUsers" to it))
            }
        }
    }

    /**
     * Only empties the inherited keys; observerScope is not touched here.
     */
    override fun stopObserving() { keys.clear() }
}
