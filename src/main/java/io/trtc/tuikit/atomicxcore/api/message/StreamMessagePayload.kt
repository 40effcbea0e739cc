package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Payload content of a stream message.
 *
 * @property markdown Markdown-formatted body text. Default is empty string.
 * @property data Custom data section. Default is empty string.
 * @property isStreamEnded Whether the stream has ended. Default is false.
 */
@Parcelize
data class StreamMessagePayload(
    var markdown: String = "",
    var data: String = "",
    var isStreamEnded: Boolean = false,
) : MessagePayload(), Parcelable
