package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MediaQuality
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload

/**
 * Carries a message ID, an optional media quality and a payload for a media download event.
 */
internal data class MessageMediaDownloadEventData(
    val messageID: String,
    val quality: MediaQuality?,
    val messagePayload: MessagePayload,
)
