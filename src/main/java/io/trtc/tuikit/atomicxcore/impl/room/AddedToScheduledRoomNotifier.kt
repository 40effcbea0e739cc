/*
 * Holds an already converted RoomInfo and passes it unchanged to onAddedToScheduledRoom each time
 * it is invoked with a listener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

internal class AddedToScheduledRoomNotifier(
    private val conferenceInfo: RoomInfo,
) : (RoomListener) -> Unit {

    override fun invoke(listener: RoomListener) {
        listener.onAddedToScheduledRoom(conferenceInfo)
    }
}
