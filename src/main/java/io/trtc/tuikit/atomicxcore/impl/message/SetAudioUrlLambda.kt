package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload

/**
 * Sets the path of an audio payload; other payloads pass through unchanged.
 */
internal class SetAudioUrlLambda(private val path: String) : (MessagePayload) -> MessagePayload {
    override fun invoke(msg: MessagePayload): MessagePayload {
        // Only path changes; any non-audio payload comes back as the same instance.
        return (msg as? AudioMessagePayload)?.copy(audioPath = path) ?: msg
    }
}
