package io.trtc.tuikit.atomicxcore.api.live

/**
 * Every counter defaults to zero, so LiveSummaryData() is an empty summary; equality compares all
 * seven fields.
 */
public data class LiveSummaryData(
    /** Total live streaming duration. */
    var totalDuration: Long = 0,
    /** Total viewers throughout the live session. */
    var totalViewers: Int = 0,
    /** Total number of gifts sent throughout the live session. */
    var totalGiftsSent: Int = 0,
    /** Total unique gift senders throughout the live session. */
    var totalGiftUniqueSenders: Int = 0,
    /** Total coins received from gifts during live streaming. */
    var totalGiftCoins: Int = 0,
    /** Total likes received throughout the live session. */
    var totalLikesReceived: Int = 0,
    /** Total messages sent throughout the live session. */
    var totalMessageSent: Int = 0,
)
