/*
 * Result of an operation that yields a RoomInfo, or an error code and description.
 */
package io.trtc.tuikit.atomicxcore.api.room

interface GetRoomInfoCompletionHandler {
    fun onSuccess(roomInfo: RoomInfo)
    fun onFailure(code: Int, desc: String)
}
