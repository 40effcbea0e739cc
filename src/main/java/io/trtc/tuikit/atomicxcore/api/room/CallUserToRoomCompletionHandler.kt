package io.trtc.tuikit.atomicxcore.api.room

/** Result of calling users into a room: each user's outcome, or an error. */
interface CallUserToRoomCompletionHandler {
    fun onSuccess(result: Map<String, RoomCallResult>)
    fun onFailure(code: Int, desc: String)
}
