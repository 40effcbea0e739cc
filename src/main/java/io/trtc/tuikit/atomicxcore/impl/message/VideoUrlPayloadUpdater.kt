/*
 * Payload transform that copies a VideoMessagePayload with videoPath set to the given URL string;
 * payloads of any other type pass through unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

internal class VideoUrlPayloadUpdater(private val videoUrl: String) : (MessagePayload) -> MessagePayload {
    override fun invoke(payload: MessagePayload): MessagePayload {
        val mediaPayload = payload as? VideoMessagePayload ?: return payload
        return mediaPayload.copy(videoPath = videoUrl)
    }
}
