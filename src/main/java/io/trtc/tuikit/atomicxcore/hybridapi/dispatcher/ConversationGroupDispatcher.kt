/*
 * Relays the group list of ConversationGroupStore to hybrid listeners under the key name
 * "groupList", both on request and on each emission.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

class ConversationGroupDispatcher(
    private val store: ConversationGroupStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    override fun dispatchCurrentState(key: HybridListenerKey) {
        // Only "groupList" is answered; any other name dispatches nothing.
        when (key.name) {
            "groupList" -> dispatchEvent(key, mapOf("groupList" to store.state.groupList.value))
        }
    }

    override fun startObserving() {
        // The listener key is copied from the template with name set to "groupList", matching the
        // payload's map key.
        observerScope.launch {
            store.state.groupList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupList"), mapOf("groupList" to list))
            }
        }
    }

    override fun stopObserving() {
        // Empties the inherited key set; nothing else is reset here.
        keys.clear()
    }
}
