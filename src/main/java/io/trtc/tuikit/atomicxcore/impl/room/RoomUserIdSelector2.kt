/*
 * Selects a RoomUser's userID as a String. Its companion instance carries no state.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class RoomUserIdSelector2 : (RoomUser) -> String {
    override fun invoke(user: RoomUser): String = user.userID

    companion object {
        val instance = RoomUserIdSelector2()
    }
}
