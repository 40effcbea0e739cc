/*
 * Holds one RoomInfo and reports it through onRoomEnded to whichever RoomListener it is invoked
 * with.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

internal class RoomEndedNotifier(private val room: RoomInfo) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onRoomEnded(room)
    }
}
