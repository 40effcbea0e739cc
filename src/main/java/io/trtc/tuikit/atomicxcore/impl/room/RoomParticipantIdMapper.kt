/*
 * Extracts a participant's userID as its String key. The companion instance holds no state, so it
 * can be shared.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

internal class RoomParticipantIdMapper : (RoomParticipant) -> String {
    override fun invoke(user: RoomParticipant): String = user.userID

    companion object {
        val instance = RoomParticipantIdMapper()
    }
}
