package io.trtc.tuikit.atomicxcore.api.live

/**
 * A battle's length in seconds, whether invitees must answer, and free extension text.
 */
data class BattleConfig(
    var duration: Int = 0,
    var needResponse: Boolean = true,
    var extensionInfo: String = ""
)
