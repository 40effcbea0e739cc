/*
 * Relays every field of a SearchStore's state to a hybrid bridge as named events, using
 * observerScope, keys and dispatchEvent inherited from Dispatcher. startObserving starts one
 * collector per state flow. Each event carries a copy of the template key whose name is the field
 * name, and a one-entry map keyed by that same name. dispatchCurrentState answers a request for
 * one name with that field's present value. The fifteen name strings must match across the launch
 * blocks, their payload keys and the when branches, or a listener gets nothing or a mislabelled
 * value.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * store supplies the observed state, listenerKeyTemplate is copied per event with only its name
 * changed, and onEvent is handed to the Dispatcher base unchanged.
 */
class SearchDispatcher(
    private val store: SearchStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit,
) : Dispatcher(onEvent) {

    /**
     * Each flow gets its own coroutine because collect suspends for as long as its flow runs, so
     * two collects in one coroutine would never reach the second.
     */
    override fun startObserving() {
        // state is read once here, and every collector below keeps this reference rather than
        // re-reading store.state.
        val state = store.state

        observerScope.launch {
            state.userList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "userList"), mapOf("userList" to list))
            }
        }
        observerScope.launch {
            state.userTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "userTotalCount"), mapOf("userTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreUsers.collect { value ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreUsers"), mapOf("hasMoreUsers" to value))
            }
        }
        observerScope.launch {
            state.friendList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "friendList"), mapOf("friendList" to list))
            }
        }
        observerScope.launch {
            state.friendTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "friendTotalCount"), mapOf("friendTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreFriends.collect { value ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreFriends"), mapOf("hasMoreFriends" to value))
            }
        }
        observerScope.launch {
            state.groupList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupList"), mapOf("groupList" to list))
            }
        }
        observerScope.launch {
            state.groupTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupTotalCount"), mapOf("groupTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreGroups.collect { value ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreGroups"), mapOf("hasMoreGroups" to value))
            }
        }
        // The payload value is passed through exactly as collected, under the field name, with no
        // conversion in this class.
        observerScope.launch {
            state.groupMemberList.collect { map ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupMemberList"), mapOf("groupMemberList" to map))
            }
        }
        observerScope.launch {
            state.groupMemberTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupMemberTotalCount"), mapOf("groupMemberTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreGroupMembers.collect { value ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreGroupMembers"), mapOf("hasMoreGroupMembers" to value))
            }
        }
        observerScope.launch {
            state.messageResults.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "messageResults"), mapOf("messageResults" to list))
            }
        }
        observerScope.launch {
            state.messageResultTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "messageResultTotalCount"), mapOf("messageResultTotalCount" to count))
            }
        }
        // This is the last of fifteen collectors. A new state field needs a block here and a
        // matching branch in dispatchCurrentState.
        observerScope.launch {
            state.hasMoreMessageResults.collect { value ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreMessageResults"), mapOf("hasMoreMessageResults" to value))
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }

    /**
     * The caller's key is dispatched as given, not a template copy, so its other fields reach the
     * listener unchanged. For example, a key named "hasMoreFriends" yields the map
     * "hasMoreFriends" to hasMoreFriends.value. A name matching no branch dispatches nothing.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.state
        // The when has no else branch, so an unrecognised or misspelled name is silently ignored
        // instead of raising an error.
        when (key.name) {
            "userList" -> dispatchEvent(key, mapOf("userList" to state.userList.value))
            "userTotalCount" -> dispatchEvent(key, mapOf("userTotalCount" to state.userTotalCount.value))
            "hasMoreUsers" -> dispatchEvent(key, mapOf("hasMoreUsers" to state.hasMoreUsers.value))
            "friendList" -> dispatchEvent(key, mapOf("friendList" to state.friendList.value))
            "friendTotalCount" -> dispatchEvent(key, mapOf("friendTotalCount" to state.friendTotalCount.value))
            "hasMoreFriends" -> dispatchEvent(key, mapOf("hasMoreFriends" to state.hasMoreFriends.value))
            "groupList" -> dispatchEvent(key, mapOf("groupList" to state.groupList.value))
            "groupTotalCount" -> dispatchEvent(key, mapOf("groupTotalCount" to state.groupTotalCount.value))
            "hasMoreGroups" -> dispatchEvent(key, mapOf("hasMoreGroups" to state.hasMoreGroups.value))
            "groupMemberList" -> dispatchEvent(key, mapOf("groupMemberList" to state.groupMemberList.value))
            "groupMemberTotalCount" -> dispatchEvent(key, mapOf("groupMemberTotalCount" to state.groupMemberTotalCount.value))
            "hasMoreGroupMembers" -> dispatchEvent(key, mapOf("hasMoreGroupMembers" to state.hasMoreGroupMembers.value))
            "messageResults" -> dispatchEvent(key, mapOf("messageResults" to state.messageResults.value))
            "messageResultTotalCount" -> dispatchEvent(key, mapOf("messageResultTotalCount" to state.messageResultTotalCount.value))
            "hasMoreMessageResults" -> dispatchEvent(key, mapOf("hasMoreMessageResults" to state.hasMoreMessageResults.value))
        }
    }
}
