/*
 * Forwards a message list store's state fields and message events to the base Dispatcher through
 * dispatchEvent. Each key is a copy of a template listener key, and its name picks the field.
 * startObserving pushes every later change. dispatchCurrentState replays one field's present value
 * for a given key.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

class MessageListDispatcher(
    private val store: MessageListStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    data class MessageEventPayload(val eventType: String, val data: Map<String, Any?>)

    /**
     * Tags each event with a type name, because all events share the single messageEvent key.
     */
    private fun toMessageEventPayload(event: MessageEvent): MessageEventPayload = when (event) {
        is MessageEvent.OnReceiveNewMessage -> MessageEventPayload(
            eventType = "OnReceiveNewMessage",
            data = mapOf("message" to event.message)
        )
    }

    override fun startObserving() {
        val state = store.state

        // Each flow is collected in its own coroutine, since collect suspends and would block the
        // collectors after it. The key name matches the map key, for example messageList.
        observerScope.launch { state.messageList.collect { list ->
            dispatchEvent(listenerKeyTemplate.copy(name = "messageList"), mapOf("messageList" to list))
        }}
        observerScope.launch { state.hasOlderMessages.collect { value ->
            dispatchEvent(listenerKeyTemplate.copy(name = "hasOlderMessages"), mapOf("hasOlderMessages" to value))
        }}
        observerScope.launch { state.hasNewerMessages.collect { value ->
            dispatchEvent(listenerKeyTemplate.copy(name = "hasNewerMessages"), mapOf("hasNewerMessages" to value))
        }}
        observerScope.launch { state.pinnedMessageList.collect { list ->
            dispatchEvent(listenerKeyTemplate.copy(name = "pinnedMessageList"), mapOf("pinnedMessageList" to list))
        }}
        observerScope.launch { store.messageEventFlow.collect { event ->
            val payload = toMessageEventPayload(event as? MessageEvent ?: return@collect)
            dispatchEvent(
                listenerKeyTemplate.copy(name = "messageEvent"),
                mapOf("eventType" to payload.eventType, "data" to payload.data)
            )
        }}
    }

    override fun stopObserving() {
        keys.clear()
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.state
        // Names outside these four, including messageEvent, send nothing, because events hold no
        // stored current value to replay.
        when (key.name) {
            "messageList" -> dispatchEvent(key, mapOf("messageList" to state.messageList.value))
            "hasOlderMessages" -> dispatchEvent(key, mapOf("hasOlderMessages" to state.hasOlderMessages.value))
            "hasNewerMessages" -> dispatchEvent(key, mapOf("hasNewerMessages" to state.hasNewerMessages.value))
            "pinnedMessageList" -> dispatchEvent(key, mapOf("pinnedMessageList" to state.pinnedMessageList.value))
        }
    }
}
