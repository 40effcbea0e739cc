package io.trtc.tuikit.atomicxcore.impl.message

/**
 * Pairs a message ID with an integer download progress value.
 */
internal data class MessageMediaDownloadProgressEventData(
    val messageID: String,
    val downloadMediaProgress: Int
)
