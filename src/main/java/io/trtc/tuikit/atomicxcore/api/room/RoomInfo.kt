package io.trtc.tuikit.atomicxcore.api.room

/**
 * A room (running or scheduled): owner, members, password, room-wide device and message bans, and
 * for a scheduled room its times, reminder and attendees.
 */
data class RoomInfo(
    var roomID: String = "",
    var roomName: String = "",
    var roomOwner: RoomUser = RoomUser(),
    var roomMemberCount: Int = 0,
    var createTime: Long = 0L,
    var status: RoomStatus = RoomStatus.SCHEDULED,
    var roomPassword: String = "",
    var isAllMicrophoneDisabled: Boolean = false,
    var isAllCameraDisabled: Boolean = false,
    var isAllMessageDisabled: Boolean = false,
    var isAllScreenShareDisabled: Boolean = false,
    var roomType: RoomType = RoomType.STANDARD,
    var scheduledStartTime: Long = 0L,
    var scheduledEndTime: Long = 0L,
    var reminderSecondsBeforeStart: Int = 0,
    var scheduleAttendees: List<RoomUser> = emptyList()
)
