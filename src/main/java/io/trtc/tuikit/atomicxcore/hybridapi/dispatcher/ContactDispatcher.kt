/*
 * Bridges ContactStore state to hybrid listeners, sending each of four state flows through
 * dispatchEvent as a one-entry map whose key equals the listener key's name. dispatchCurrentState
 * answers a single requested key with the present value. startObserving pushes every later
 * emission under a copy of the template key.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

class ContactDispatcher(
    private val store: ContactStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.state
        // A name that matches no branch falls through silently, so nothing is dispatched for it.
        when (key.name) {
            "friendList" -> dispatchEvent(key, mapOf("friendList" to state.friendList.value))
            "blackList" -> dispatchEvent(key, mapOf("blackList" to state.blackList.value))
            "friendApplicationList" -> dispatchEvent(key, mapOf("friendApplicationList" to state.friendApplicationList.value))
            "friendApplicationUnreadCount" -> dispatchEvent(key, mapOf("friendApplicationUnreadCount" to state.friendApplicationUnreadCount.value))
        }
    }

    override fun startObserving() {
        val state = store.state

        // Each flow gets its own launch in observerScope because collect suspends while its flow
        // runs, so one sequential block would never reach the later flows; the key is the template
        // with only name replaced.
        observerScope.launch {
            state.friendList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "friendList"), mapOf("friendList" to list))
            }
        }
        observerScope.launch {
            state.blackList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "blackList"), mapOf("blackList" to list))
            }
        }
        observerScope.launch {
            state.friendApplicationList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "friendApplicationList"), mapOf("friendApplicationList" to list))
            }
        }
        observerScope.launch {
            state.friendApplicationUnreadCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "friendApplicationUnreadCount"), mapOf("friendApplicationUnreadCount" to count))
            }
        }
    }

    override fun stopObserving() {
        // Only the inherited key set is emptied here.
        keys.clear()
    }
}
