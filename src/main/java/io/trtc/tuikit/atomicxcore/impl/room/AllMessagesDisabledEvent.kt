/*
 * Bundles a disabled flag and a user, and forwards both to onAllMessagesDisabled when invoked with
 * a listener target.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class AllMessagesDisabledEvent(val disabled: Boolean, val user: RoomUser) : (Any?) -> Unit {
    override fun invoke(target: Any?) {
        (target as RoomParticipantListener).onAllMessagesDisabled(disabled, user)
    }
}
