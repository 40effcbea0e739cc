package io.trtc.tuikit.atomicxcore.api.live

/**
 * A seat together with its user, as one record.
 */
data class SeatFullInfo(
    var seatInfo: SeatInfo = SeatInfo()
)
