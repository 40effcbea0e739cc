/*
 * Outcome for each user of calling users into a room, keyed by user in
 * CallUserToRoomCompletionHandler.
 */
package io.trtc.tuikit.atomicxcore.api.room

enum class RoomCallResult {
    SUCCESS,
    ALREADY_IN_CALLING,
    ALREADY_IN_ROOM
}
