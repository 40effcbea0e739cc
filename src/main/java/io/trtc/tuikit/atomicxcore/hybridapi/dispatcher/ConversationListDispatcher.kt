/*
 * Forwards the conversation-list store's state to hybrid listeners as named events. When the first
 * listener arrives, startObserving launches one collector per state field on the shared observer
 * scope, and each change goes out through dispatchEvent. A newly added listener gets the current
 * value through dispatchCurrentState. The base class cancels the scope after the last listener is
 * removed.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

class ConversationListDispatcher(
    private val store: ConversationListStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    override fun startObserving() {
        val state = store.state

        // Observe conversationList
        observerScope.launch {
            state.conversationList.collect { conversationList ->
                val key = listenerKeyTemplate.copy(name = "conversationList")
                dispatchEvent(key, mapOf("conversationList" to conversationList))
            }
        }

        // Observe hasMoreConversations
        observerScope.launch {
            state.hasMoreConversations.collect { hasMoreConversations ->
                val key = listenerKeyTemplate.copy(name = "hasMoreConversations")
                dispatchEvent(key, mapOf("hasMoreConversations" to hasMoreConversations))
            }
        }

        // Observe totalUnreadCount
        observerScope.launch {
            state.totalUnreadCount.collect { totalUnreadCount ->
                val key = listenerKeyTemplate.copy(name = "totalUnreadCount")
                dispatchEvent(key, mapOf("totalUnreadCount" to totalUnreadCount))
            }
        }
    }

    override fun stopObserving() {
        // The collectors stop only when the base class cancels the scope right after this call.
        keys.clear()
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.state

        // A key whose name matches none of these three fields gets no initial event.
        when (key.name) {
            "conversationList" -> {
                dispatchEvent(key, mapOf("conversationList" to state.conversationList.value))
            }
            "hasMoreConversations" -> {
                dispatchEvent(key, mapOf("hasMoreConversations" to state.hasMoreConversations.value))
            }
            "totalUnreadCount" -> {
                dispatchEvent(key, mapOf("totalUnreadCount" to state.totalUnreadCount.value))
            }
        }
    }
}
