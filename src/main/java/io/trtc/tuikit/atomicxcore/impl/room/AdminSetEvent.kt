/*
 * Carries a user granted the admin role and passes it to a listener's onAdminSet when invoked.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class AdminSetEvent(val user: RoomUser) : (Any?) -> Unit {
    override fun invoke(target: Any?) {
        (target as RoomParticipantListener).onAdminSet(user)
    }
}
