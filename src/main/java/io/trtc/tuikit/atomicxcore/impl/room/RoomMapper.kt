/*
 * Converts the room engine's types into this SDK's room models, and converts device types and
 * schedule options the other way. Many engine fields are unwrapped with !!, so a null there throws
 * NullPointerException instead of yielding a partial model. Most enum mappings fall back to a
 * default for values they do not list.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.DeviceRequestInfo
import io.trtc.tuikit.atomicxcore.api.room.ParticipantRole
import io.trtc.tuikit.atomicxcore.api.room.RoomCall
import io.trtc.tuikit.atomicxcore.api.room.RoomCallStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.api.room.ScheduleRoomOptions

/**
 * Builds a participant from engine user info plus a separately supplied invitation status, which
 * alone decides participantStatus.
 */
internal fun toRoomParticipant(userInfo: TUIRoomDefine.UserInfo, invitationStatus: TUIConferenceInvitationManager.InvitationStatus): RoomParticipant {
    return RoomParticipant(
        userID = userInfo.userId!!,
        userName = userInfo.userName!!,
        avatarURL = userInfo.avatarUrl!!,
        nameCard = userInfo.nameCard!!,
        role = when (userInfo.userRole!!) {
            // userRole is unwrapped before matching, so a null role throws; MANAGER becomes ADMIN.
            TUIRoomDefine.Role.ROOM_OWNER -> ParticipantRole.OWNER
            TUIRoomDefine.Role.MANAGER -> ParticipantRole.ADMIN
            TUIRoomDefine.Role.GENERAL_USER -> ParticipantRole.GENERAL_USER
        },
        participantStatus = when (invitationStatus) {
            // Only these three statuses map to call states; any other status yields IN_ROOM.
            TUIConferenceInvitationManager.InvitationStatus.PENDING -> RoomParticipantStatus.IN_CALLING
            TUIConferenceInvitationManager.InvitationStatus.TIMEOUT -> RoomParticipantStatus.CALL_TIMEOUT
            TUIConferenceInvitationManager.InvitationStatus.REJECTED -> RoomParticipantStatus.CALL_REJECTED
            else -> RoomParticipantStatus.IN_ROOM
        },
        microphoneStatus = userInfo.hasAudioStream.toDeviceStatus(),
        cameraStatus = userInfo.hasVideoStream.toDeviceStatus(),
        screenShareStatus = userInfo.hasScreenStream.toDeviceStatus(),
        isMessageDisabled = userInfo.isMessageDisabled,
        metaData = userInfo.roomCustomInfo.toStringMap()
    )
}

/**
 * Copies only ID, name and avatar, without the !! unwrapping used by the other mappers.
 */
internal fun toRoomUser(userInfo: TUIRoomDefine.UserInfo): RoomUser {
    return RoomUser().apply {
        userID = userInfo.userId
        userName = userInfo.userName
        avatarURL = userInfo.avatarUrl
    }
}

/**
 * Builds request info from the sender's details and the request content, and reduces the request
 * action to a device type.
 */
internal fun toDeviceRequestInfo(request: TUIRoomDefine.Request): DeviceRequestInfo {
    return DeviceRequestInfo(
        requestTime = request.timestamp,
        userId = request.fromUser.userId!!,
        userName = request.fromUser.userName!!,
        nameCard = request.fromUser.nameCard!!,
        avatarUrl = request.fromUser.avatarUrl!!,
        extensionInfo = request.content!!,
        deviceType = when (request.requestAction) {
            // Remote-open and apply-to-admin actions for the same device share a type; for
            // example, both camera actions give CAMERA.
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA,
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA -> DeviceType.CAMERA

            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE,
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE -> DeviceType.MICROPHONE

            // Screen share has only the apply-to-admin action; any unlisted action falls back to
            // MICROPHONE.
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE -> DeviceType.SCREEN_SHARE

            else -> DeviceType.MICROPHONE
        }
    )
}

/**
 * Turns a stream-present flag into a device status: true gives ON.
 */
internal fun Boolean.toDeviceStatus(): DeviceStatus {
    return if (this) DeviceStatus.ON else DeviceStatus.OFF
}

/**
 * Being a when expression with no else, it must list every DeviceType, so a new constant won't
 * compile until it is mapped here.
 */
internal fun DeviceType.toMediaDevice(): TUIRoomDefine.MediaDevice {
    return when (this) {
        DeviceType.MICROPHONE -> TUIRoomDefine.MediaDevice.MICROPHONE
        DeviceType.CAMERA -> TUIRoomDefine.MediaDevice.CAMERA
        DeviceType.SCREEN_SHARE -> TUIRoomDefine.MediaDevice.SCREEN_SHARING
    }
}

/**
 * Takes the base fields from basicRoomInfo, then uses copy to add the schedule times and reminder,
 * which the other overload does not fill.
 */
internal fun toRoomInfo(conferenceInfo: TUIConferenceListManager.ConferenceInfo): RoomInfo {
    return toRoomInfo(
        conferenceInfo.basicRoomInfo,
        when (conferenceInfo.status!!) {
            // Only RUNNING counts as running; a null status throws and any other status becomes
            // SCHEDULED.
            TUIConferenceListManager.ConferenceStatus.RUNNING -> RoomStatus.RUNNING
            else -> RoomStatus.SCHEDULED
        }
    ).copy(
        scheduledStartTime = conferenceInfo.scheduleStartTime,
        scheduledEndTime = conferenceInfo.scheduleEndTime,
        reminderSecondsBeforeStart = conferenceInfo.reminderSecondsBeforeStart
    )
}

/**
 * The caller chooses the status; roomId and name must be non-null, while the owner fields and
 * password are copied as they are.
 */
internal fun toRoomInfo(roomInfo: TUIRoomDefine.RoomInfo, roomStatus: RoomStatus): RoomInfo {
    return RoomInfo(
        roomID = roomInfo.roomId!!,
        roomName = roomInfo.name!!,
        roomOwner = RoomUser(roomInfo.ownerId, roomInfo.ownerName, roomInfo.ownerAvatarUrl),
        roomMemberCount = roomInfo.memberCount,
        createTime = roomInfo.createTime,
        status = roomStatus,
        roomPassword = roomInfo.password,
        isAllMicrophoneDisabled = roomInfo.isMicrophoneDisableForAllUser,
        isAllCameraDisabled = roomInfo.isCameraDisableForAllUser,
        isAllMessageDisabled = roomInfo.isMessageDisableForAllUser,
        isAllScreenShareDisabled = roomInfo.isScreenShareDisableForAllUser
    )
}

/**
 * Only the name, password and four disable flags go into basicRoomInfo, so other room fields keep
 * the engine object's defaults.
 */
internal fun toConferenceInfo(roomID: String, options: ScheduleRoomOptions): TUIConferenceListManager.ConferenceInfo {
    return TUIConferenceListManager.ConferenceInfo().apply {
        basicRoomInfo = TUIRoomDefine.RoomInfo().apply {
            roomId = roomID
            name = options.roomName
            password = options.password
            isMicrophoneDisableForAllUser = options.isAllMicrophoneDisabled
            isCameraDisableForAllUser = options.isAllCameraDisabled
            isScreenShareDisableForAllUser = options.isAllScreenShareDisabled
            isMessageDisableForAllUser = options.isAllMessageDisabled
        }
        scheduleStartTime = options.scheduleStartTime
        scheduleEndTime = options.scheduleEndTime
        reminderSecondsBeforeStart = options.reminderSecondsBeforeStart
        scheduleAttendees = options.scheduleAttendees
    }
}

/**
 * The inviter becomes requestUser and the invitee becomes responseUser, both through toRoomUser.
 */
internal fun toRoomCall(invitation: TUIConferenceInvitationManager.Invitation): RoomCall {
    return RoomCall(
        requestUser = toRoomUser(invitation.inviter),
        responseUser = toRoomUser(invitation.invitee),
        roomCallStatus = when (invitation.status!!) {
            // Uses the same three cases as toRoomParticipant, but any other status yields NONE; a
            // null status throws.
            TUIConferenceInvitationManager.InvitationStatus.PENDING -> RoomCallStatus.CALLING
            TUIConferenceInvitationManager.InvitationStatus.TIMEOUT -> RoomCallStatus.TIMEOUT
            TUIConferenceInvitationManager.InvitationStatus.REJECTED -> RoomCallStatus.REJECTED
            else -> RoomCallStatus.NONE
        }
    )
}

// Decodes the byte values of the custom info as UTF-8 strings; a missing map yields an empty one.
internal fun HashMap<String, ByteArray>?.toStringMap(): Map<String, String> {
    // The result is a new mutable map, so changing it does not touch the engine's map.
    return this?.mapValues { (_, clientInfoItemBytes) ->
        String(clientInfoItemBytes)
    }?.toMutableMap() ?: mutableMapOf()
}
