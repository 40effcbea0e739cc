/*
 * Returns a RoomInfo's roomID, matching the idSelector shape used by upsertById.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo

/**
 * Selector for RoomInfo roomID
 */
internal object RoomIdSelector2 : (RoomInfo) -> Any? {
    override fun invoke(it: RoomInfo) = it.roomID
}
