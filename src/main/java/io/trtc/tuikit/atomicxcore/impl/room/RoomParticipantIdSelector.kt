/*
 * Key function that identifies a RoomParticipant by its userID for ID-based list operations.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

internal object RoomParticipantIdSelector : (RoomParticipant) -> String {
    override fun invoke(participant: RoomParticipant): String = participant.userID
}
