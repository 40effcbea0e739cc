package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

/**
 * Sets the video path of a video payload; other payloads pass through unchanged.
 */
internal class SetVideoPathLambda(private val path: String) : (MessagePayload) -> MessagePayload {
    override fun invoke(msg: MessagePayload): MessagePayload {
        // Only videoPath changes; any non-video payload comes back as the same instance.
        return (msg as? VideoMessagePayload)?.copy(videoPath = path) ?: msg
    }
}
