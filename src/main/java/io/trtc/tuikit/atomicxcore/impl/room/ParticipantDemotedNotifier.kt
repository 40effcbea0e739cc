/*
 * Wraps one demoted RoomUser as a function that, applied to a listener, reports that user's move
 * back to the audience.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class ParticipantDemotedNotifier(private val user: RoomUser) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onParticipantDemotedToAudience(user)
    }
}
