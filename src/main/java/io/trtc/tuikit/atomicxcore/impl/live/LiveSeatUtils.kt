/*
 * findSeatByUserId returns the first seat whose user has that ID, or null for a null or empty ID;
 * hasMatchingRegion holds for at most one seat, or when any region matches the canvas size.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo

internal fun LiveSeatStore.findSeatByUserId(userId: String?): SeatInfo? {
    if (userId.isNullOrEmpty()) return null
    return liveSeatState.seatList.value.find { it.userInfo.userID == userId }
}

internal fun SeatLayout.hasMatchingRegion(): Boolean {
    if (seatList.size <= 1) return true
    return seatList.any { it?.region?.w == canvas.w && it?.region?.h == canvas.h }
}
