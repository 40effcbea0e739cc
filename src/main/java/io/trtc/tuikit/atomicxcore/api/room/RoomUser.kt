/*
 * Mutable record of a room user's ID, name and avatar URL, each with a default value.
 */
package io.trtc.tuikit.atomicxcore.api.room

data class RoomUser(
    var userID: String = "",
    var userName: String = "",
    var avatarURL: String = "",
)
