/*
 * Payload transform that copies a VideoMessagePayload with videoPath set to the given path; any
 * other payload type is returned unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

internal class VideoPathPayloadUpdater(private val videoPath: String) : (MessagePayload) -> MessagePayload {
    override fun invoke(payload: MessagePayload): MessagePayload {
        val mediaPayload = payload as? VideoMessagePayload ?: return payload
        return mediaPayload.copy(videoPath = videoPath)
    }
}
