/*
 * Each availability event rewrites the seat list so that the matching user's audio or video status
 * follows it. Every other seat is left as it was.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.trtc.TRTCCloudListener
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo

/**
 * TRTC stream events of remote users: a seated user's audio and video availability follows them.
 */
internal class LiveSeatTRTCListener(private val store: LiveSeatStoreImpl) : TRTCCloudListener() {
    override fun onUserAudioAvailable(userId: String?, available: Boolean) {
        // available true maps to DeviceStatus.ON, and false maps to DeviceStatus.OFF.
        update(userId) { it.copy(isAudioAvailable = if (available) DeviceStatus.ON else DeviceStatus.OFF) }
    }

    override fun onUserVideoAvailable(userId: String?, available: Boolean) {
        update(userId) { it.copy(isVideoAvailable = if (available) DeviceStatus.ON else DeviceStatus.OFF) }
    }

    /**
     * The whole list is rebuilt and reassigned, so the flow emits a new value. Every seat whose
     * userID matches is changed.
     */
    private fun update(userId: String?, change: (SeatUserInfo) -> SeatUserInfo) {
        // A null or empty userId returns at once, so seats with an empty userID are never matched.
        if (userId.isNullOrEmpty()) return
        store.seatListFlow.value = store.seatListFlow.value.map { seat ->
            if (seat.userInfo.userID == userId) seat.copy(userInfo = change(seat.userInfo)) else seat
        }
    }
}
