package io.trtc.tuikit.atomicxcore.api.room

/**
 * ScheduleRoomOptions: Options for scheduling a new room
 *
 * Defines options to configure a newly created scheduled room, including room name, password,
 * scheduled start time, scheduled end time, reminder time, and initial All Mute states.
 *
 * This is a data class for specifying configuration options used when creating a new scheduled room.
 *
 */
data class ScheduleRoomOptions(
    /** Name of the conference room */
    var roomName: String = "",

    /** Conference room password */
    var password: String = "",

    /** Scheduled start time */
    var scheduleStartTime: Long = 0,

    /** Scheduled end time */
    var scheduleEndTime: Long = 0,

    /** Reminder seconds before start (unit: second) */
    var reminderSecondsBeforeStart: Int = 0,

    /** List of attendees */
    var scheduleAttendees: List<String> = emptyList(),

    /** Whether to disable all microphones */
    var isAllMicrophoneDisabled: Boolean = false,

    /** Whether to disable all cameras */
    var isAllCameraDisabled: Boolean = false,

    /** Whether to disable all screen sharing */
    var isAllScreenShareDisabled: Boolean = false,

    /** Whether to disable all messages */
    var isAllMessageDisabled: Boolean = false
) {

    /**
     * Modification flags for partial updates
     */
    enum class ModifyFlag(val value: UInt) {
        /** Modify room name */
        ROOM_NAME(1u),

        /** Modify scheduled start time */
        SCHEDULE_START_TIME(2u),

        /** Modify scheduled end time */
        SCHEDULE_END_TIME(4u)
    }
}
