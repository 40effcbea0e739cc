/*
 * Key function returning a room's roomID, used by RoomListObserver when upserting rooms.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo

internal object RoomIdSelector : (RoomInfo) -> String {
    override fun invoke(room: RoomInfo): String = room.roomID
}
