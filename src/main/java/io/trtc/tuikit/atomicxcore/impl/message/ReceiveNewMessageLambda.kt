/*
 * Adds one incoming message to the end of messageListFlow and calls fetchReadReceiptsAndExtensions
 * for it. Only after that does it emit an OnReceiveNewMessage event.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import kotlinx.coroutines.flow.update

/**
 * Appends a received message to the list and emits a receive event.
 */
internal class ReceiveNewMessageLambda(
    private val repository: MessageListStoreImpl,
    private val message: MessageInfo
) {
    suspend operator fun invoke() {
        repository.messageListFlow.update { it + message }
        
        // Runs after the append, so the message is already in the list.
        repository.fetchReadReceiptsAndExtensions(listOf(message))
        repository.eventSharedFlow.tryEmit(MessageEvent.OnReceiveNewMessage(message))
    }
}
