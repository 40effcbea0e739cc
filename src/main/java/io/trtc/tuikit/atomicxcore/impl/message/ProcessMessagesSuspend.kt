package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

internal class ProcessMessagesSuspend(
    private val manager: MessageActionImpl,
    private val messages: List<MessageInfo>
) {
    /**
     * Hands quote filling for these messages to the manager.
     */
    suspend fun run() {
        manager.fillQuoteInfos(messages)
    }
}
