/*
 * Holds the previous and new owners and, applied to a listener, reports the ownership change with
 * both users in that order.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class OwnerChangedNotifier(private val previousOwner: RoomUser, private val newOwner: RoomUser) :
    (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onOwnerChanged(previousOwner, newOwner)
    }
}
