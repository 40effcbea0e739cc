package io.trtc.tuikit.atomicxcore.api.live

/**
 * One seat of a live room: its index, lock, the user on it and its region on the canvas.
 */
data class SeatInfo(
    var index: Int = 0,
    var isLocked: Boolean = false,
    var userInfo: SeatUserInfo = SeatUserInfo(),
    var region: RegionInfo = RegionInfo(),
    var isFeaturedHost: Boolean = false
)
