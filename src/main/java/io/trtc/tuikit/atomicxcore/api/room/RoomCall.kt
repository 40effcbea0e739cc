package io.trtc.tuikit.atomicxcore.api.room

/**
 * A call that invites a user into a room: who called, who is called, and where the call stands.
 */
data class RoomCall(
    var requestUser: RoomUser = RoomUser(),
    var responseUser: RoomUser = RoomUser(),
    var roomCallStatus: RoomCallStatus = RoomCallStatus.NONE
)
