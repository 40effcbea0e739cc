/*
 * Payload transform that returns a copy of a video payload with videoPath set to localPath, and
 * returns any other payload unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

internal class VideoPayloadPathUpdater(
    private val localPath: String
) : (MessagePayload) -> MessagePayload {
    override fun invoke(payload: MessagePayload): MessagePayload {
        return if (payload is VideoMessagePayload) payload.copy(videoPath = localPath) else payload
    }
}
