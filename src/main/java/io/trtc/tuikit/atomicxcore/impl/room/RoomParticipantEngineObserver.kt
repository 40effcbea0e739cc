/*
 * Keeps one room's participant store in step with room-engine callbacks. Joins, leaves and profile
 * changes update participantMap and _participantsFlow through applyListUpdate, keyed by userID,
 * and are then reported through onParticipantListChanged. Kicks, bans, role changes and device
 * requests reach listeners through listenerManager. Callbacks that carry a room id drop any id
 * other than this observer's. Audio, video and profile callbacks carry none and only touch users
 * already in participantMap, and request callbacks are not filtered by room at all.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.room.ParticipantRole
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

/**
 * Room-engine events of one room for its participant store: joins and leaves update the
 * participant list; kicks, message bans, role changes and device requests are told to the
 * participant listeners; audio and video changes update the participant's device states.
 */
internal class RoomParticipantEngineObserver(
    private val store: RoomParticipantStoreImpl,
    private val roomID: String,
) : TUIRoomObserver() {

    override fun onRemoteUserEnterRoom(roomId: String?, userInfo: TUIRoomDefine.UserInfo) {
        // roomID is non-null, so an event with a null room id is dropped as well.
        if (roomId != roomID) return
        // A user who has joined is stored with invitation status NONE.
        val participant = toRoomParticipant(userInfo, TUIConferenceInvitationManager.InvitationStatus.NONE)
        store.applyListUpdate(ListUpdateType.ADD, listOf(participant), store.participantMap, store._participantsFlow) { it.userID }
        // The incremental ADD change with the new participant is reported first, and a FULL change
        // with an empty list follows it.
        store.onParticipantListChanged(ListUpdateType.ADD, listOf(participant))
        store.onParticipantListChanged(ListUpdateType.FULL, emptyList())
        store.listenerManager.notify(ParticipantJoinedNotifier(toRoomUser(userInfo)))
    }

    override fun onRemoteUserLeaveRoom(roomId: String?, userInfo: TUIRoomDefine.UserInfo) {
        if (roomId != roomID) return
        // A leave for a user not in participantMap returns early: no list change and no
        // ParticipantLeft notification.
        val removed = store.participantMap[userInfo.userId] ?: return
        // The stored entry is the one removed, not a fresh conversion of userInfo.
        store.applyListUpdate(ListUpdateType.REMOVE, listOf(removed), store.participantMap, store._participantsFlow) { it.userID }
        store.onParticipantListChanged(ListUpdateType.REMOVE, listOf(removed))
        store.onParticipantListChanged(ListUpdateType.FULL, emptyList())
        store.listenerManager.notify(ParticipantLeftNotifier(toRoomUser(userInfo)))
    }

    override fun onKickedOutOfRoom(roomId: String?, reason: TUIRoomDefine.KickedOutOfRoomReason, message: String?) {
        if (roomId != roomID) return
        store.listenerManager.notify(KickedFromRoomNotifier(reason, message ?: ""))
    }

    override fun onSendMessageForUserDisableChanged(roomId: String?, userId: String, isDisable: Boolean) {
        if (roomId != roomID) return
        // This update does nothing for an unknown user, but the notification below is still sent.
        // In that case the user name and avatar are empty strings.
        updateParticipant(userId) { it.copy(isMessageDisabled = isDisable) }
        val user = store.participantMap[userId]
        store.listenerManager.notify(
            UserMessageDisabledEvent(isDisable, RoomUser(userId, user?.userName ?: "", user?.avatarURL ?: ""))
        )
    }

    override fun onUserAudioStateChanged(userId: String, hasAudio: Boolean, reason: TUIRoomDefine.ChangeReason?) {
        // No room check is needed because updateParticipant ignores users missing from
        // participantMap.
        updateParticipant(userId) { it.copy(microphoneStatus = status(hasAudio)) }
    }

    override fun onUserVideoStateChanged(
        userId: String,
        streamType: TUIRoomDefine.VideoStreamType,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason?
    ) {
        // Only SCREEN_STREAM sets screenShareStatus, and every other stream type sets
        // cameraStatus. For example, hasVideo false on SCREEN_STREAM turns screen sharing OFF and
        // leaves the camera untouched.
        updateParticipant(userId) {
            if (streamType == TUIRoomDefine.VideoStreamType.SCREEN_STREAM) it.copy(screenShareStatus = status(hasVideo))
            else it.copy(cameraStatus = status(hasVideo))
        }
    }

    /** A device application or invitation is kept (by its sender) so that it can be answered. */
    override fun onRequestReceived(request: TUIRoomDefine.Request) {
        // The device type is worked out before the action is checked, so it is also computed for
        // actions that are then ignored.
        val device = toDeviceRequestInfo(request).deviceType
        when (request.requestAction) {
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA,
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE,
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE -> {
                store.deviceRequestManager.addDeviceApplication(device, request)
                store.listenerManager.notify(DeviceRequestReceivedNotifier(request))
            }
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA,
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE -> {
                val invitations = store.deviceRequestManager.receivedInvitations
                val sender = request.fromUser.userId
                // Received invitations are grouped by sender, with one request per device type. If
                // A has a camera invitation and a microphone one arrives, both are kept. A second
                // camera invitation replaces the first.
                val received = invitations[sender] ?: UserDeviceRequests(sender, emptyMap())
                invitations[sender] = received.copy(deviceRequests = received.deviceRequests + (device to request))
                store.listenerManager.notify(InvitationReceivedNotifier(request))
            }
            else -> {}
        }
    }

    /** A role, name card or metadata change reaches the participant; role changes are told to the listeners. */
    override fun onUserInfoChanged(userInfo: TUIRoomDefine.UserInfo, modifyFlag: List<TUIRoomDefine.UserInfoModifyFlag>) {
        // A user not yet in participantMap is ignored, and no role event is sent.
        val old = store.participantMap[userInfo.userId] ?: return
        val changed = toRoomParticipant(userInfo, TUIConferenceInvitationManager.InvitationStatus.NONE)
        // Only role, name card and metadata are taken over. Device states and other fields keep
        // their stored values.
        updateParticipant(userInfo.userId) { it.copy(role = changed.role, nameCard = changed.nameCard, metaData = changed.metaData) }
        // old was read before the update, so it still holds the previous role.
        if (old.role == changed.role) return
        val user = toRoomUser(userInfo)
        when (changed.role) {
            ParticipantRole.ADMIN -> store.listenerManager.notify(AdminSetEvent(user))
            // The previous owner is looked up after the update as another participant still marked
            // OWNER. If none is found, an empty RoomUser is reported.
            ParticipantRole.OWNER -> store.listenerManager.notify(OwnerChangedNotifier(
                store.participantMap.values.firstOrNull { it.role == ParticipantRole.OWNER && it.userID != user.userID }
                    ?.let { RoomUser(it.userID, it.userName, it.avatarURL) } ?: RoomUser(), user))
            else -> if (old.role == ParticipantRole.ADMIN) store.listenerManager.notify(AdminRevokedEvent(user))
        }
    }

    override fun onRequestCancelled(request: TUIRoomDefine.Request, operateUser: TUIRoomDefine.UserInfo) {
        when (request.requestAction) {
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA,
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE ->
                store.listenerManager.notify(DeviceInvitationCancelledNotifier(request))
            // Seat requests and invalid actions are ignored. Every other action is treated as a
            // cancelled device application.
            TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT,
            TUIRoomDefine.RequestAction.INVITE_TO_TAKE_SEAT,
            TUIRoomDefine.RequestAction.INVALID_ACTION -> {}
            else -> store.listenerManager.notify(DeviceRequestCancelledNotifier(request))
        }
    }

    override fun onRequestProcessed(request: TUIRoomDefine.Request, operateUser: TUIRoomDefine.UserInfo) {
        // Every processed request is reported, whatever its action.
        store.listenerManager.notify(DeviceRequestProcessedNotifier(request, operateUser))
    }

    private fun status(on: Boolean) = if (on) DeviceStatus.ON else DeviceStatus.OFF

    /**
     * Does nothing for an unknown user. Otherwise it replaces the entry with the changed copy and
     * reports a FULL change with an empty list.
     */
    private fun updateParticipant(userId: String, change: (RoomParticipant) -> RoomParticipant) {
        val participant = store.participantMap[userId] ?: return
        store.applyListUpdate(ListUpdateType.REPLACE, listOf(change(participant)), store.participantMap, store._participantsFlow) { it.userID }
        store.onParticipantListChanged(ListUpdateType.FULL, emptyList())
    }
}
