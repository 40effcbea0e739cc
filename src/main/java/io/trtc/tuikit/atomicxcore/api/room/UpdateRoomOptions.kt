package io.trtc.tuikit.atomicxcore.api.room

/**
 * UpdateRoomOptions: Options for updating an existing room
 *
 * Defines options to update an existing room with new room name and new password.
 *
 * This is a data class for specifying configuration options used when updating an existing room.
 *
 */
data class UpdateRoomOptions(
    /** Name of the conference room */
    var roomName: String = "",

    /** Conference room password */
    var password: String = ""
) {

    /**
     * Modification flags for partial updates
     */
    enum class ModifyFlag(val value: Int) {
        /** Modify room name */
        ROOM_NAME(8),

        /** Modify password */
        PASSWORD(8192)
    }
}
