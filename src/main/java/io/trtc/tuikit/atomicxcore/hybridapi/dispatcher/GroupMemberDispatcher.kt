package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

class GroupMemberDispatcher(
    private val store: GroupMemberStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (HybridListenerKey, Map<String, Any?>) -> Unit,
) : Dispatcher(onEvent) {

    /**
     * Sends a one-off snapshot for the requested key name; names other than these two fields are
     * ignored.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.state
        when (key.name) {
            "memberList" -> dispatchEvent(key, mapOf("memberList" to state.memberList.value))
            "hasMoreMembers" -> dispatchEvent(key, mapOf("hasMoreMembers" to state.hasMoreMembers.value))
            else -> {}
        }
    }

    override fun startObserving() {
        val state = store.state

        // collect suspends while the flow stays active, so each field needs its own coroutine; in
        // one coroutine the second collect would wait on the first.
        observerScope.launch {
            state.memberList.collect { memberList ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "memberList"),
                    mapOf("memberList" to memberList)
                )
            }
        }

        observerScope.launch {
            state.hasMoreMembers.collect { hasMore ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreMembers"),
                    mapOf("hasMoreMembers" to hasMore)
                )
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
