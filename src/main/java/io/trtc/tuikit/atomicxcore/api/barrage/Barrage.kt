package io.trtc.tuikit.atomicxcore.api.barrage

import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

/**
 * One chat message of a live room: text with its extension info, or custom business data.
 */
data class Barrage(
    var liveID: String = "",
    var sender: LiveUserInfo = LiveUserInfo(),
    var messageID: Long = 0L,
    var timestampInSecond: Long = 0L,
    var messageType: BarrageType = BarrageType.TEXT,
    var textContent: String = "",
    var extensionInfo: Map<String, String>? = null,
    var businessID: String = "",
    var data: String = ""
)
