package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.SeatInfo

/** A seat of a SeatLayout: the live seat info. */
internal typealias MutableSeatFullInfo = SeatInfo
