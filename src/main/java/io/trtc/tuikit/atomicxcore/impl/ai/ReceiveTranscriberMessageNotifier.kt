/*
 * Function object that hands one stored transcriber message to a listener as is, while a null room
 * id becomes an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStoreListener
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberMessage

internal class ReceiveTranscriberMessageNotifier(
    private val roomId: String?,
    private val transcriberMessage: TranscriberMessage,
) : (AITranscriberStoreListener) -> Unit {
    override fun invoke(listener: AITranscriberStoreListener) {
        listener.onReceiveTranscriberMessage(roomId ?: "", transcriberMessage)
    }
}
