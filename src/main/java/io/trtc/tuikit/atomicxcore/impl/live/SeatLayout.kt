/*
 * Pairs a live canvas with its seat list, and entries in that list may be null.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas

internal data class SeatLayout(
    val canvas: LiveCanvas,
    val seatList: List<MutableSeatFullInfo?>
)
