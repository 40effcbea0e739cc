/*
 * Holds an already converted RoomInfo and hands it as it is to onScheduledRoomStartingSoon for
 * each listener invoked.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

internal class ScheduledRoomStartingSoonNotifier(
    private val conferenceInfo: RoomInfo,
) : (RoomListener) -> Unit {

    override fun invoke(listener: RoomListener) {
        listener.onScheduledRoomStartingSoon(conferenceInfo)
    }
}
