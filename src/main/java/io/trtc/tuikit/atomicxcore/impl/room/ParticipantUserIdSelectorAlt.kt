/*
 * Returns a participant's userID, matching the idSelector shape of upsertById, so equal userIDs
 * count as one item.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

/**
 * Selector for RoomParticipant userID (alt)
 */
internal object ParticipantUserIdSelectorAlt : (RoomParticipant) -> Any? {
    override fun invoke(it: RoomParticipant) = it.userID
}
