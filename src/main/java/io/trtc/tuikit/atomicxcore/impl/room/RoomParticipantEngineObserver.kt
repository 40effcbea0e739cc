package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

/**
 * Room-engine events of one room for its participant store: joins and leaves update the
 * participant list; kicks, message bans and device requests are told to the participant
 * listeners; audio and video changes update the participant's device states.
 */
internal class RoomParticipantEngineObserver(
    private val store: RoomParticipantStoreImpl,
    private val roomID: String,
) : TUIRoomObserver() {

    override fun onRemoteUserEnterRoom(roomId: String?, userInfo: TUIRoomDefine.UserInfo) {
        if (roomId != roomID) return
        val participant = toRoomParticipant(userInfo, TUIConferenceInvitationManager.InvitationStatus.NONE)
        store.participantMap[participant.userID] = participant
        store.onParticipantListChanged(ListUpdateType.ADD, listOf(participant))
        store.onParticipantListChanged(ListUpdateType.FULL, emptyList())
        store.listenerManager.notify(ParticipantJoinedNotifier(toRoomUser(userInfo)))
    }

    override fun onRemoteUserLeaveRoom(roomId: String?, userInfo: TUIRoomDefine.UserInfo) {
        if (roomId != roomID) return
        val removed = store.participantMap.remove(userInfo.userId) ?: return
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
        updateParticipant(userId) { it.copy(isMessageDisabled = isDisable) }
        val user = store.participantMap[userId]
        store.listenerManager.notify(
            UserMessageDisabledEvent(isDisable, RoomUser(userId, user?.userName ?: "", user?.avatarURL ?: ""))
        )
    }

    override fun onUserAudioStateChanged(userId: String, hasAudio: Boolean, reason: TUIRoomDefine.ChangeReason?) {
        updateParticipant(userId) { it.copy(microphoneStatus = status(hasAudio)) }
    }

    override fun onUserVideoStateChanged(
        userId: String,
        streamType: TUIRoomDefine.VideoStreamType,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason?
    ) {
        updateParticipant(userId) {
            if (streamType == TUIRoomDefine.VideoStreamType.SCREEN_STREAM) it.copy(screenShareStatus = status(hasVideo))
            else it.copy(cameraStatus = status(hasVideo))
        }
    }

    override fun onRequestReceived(request: TUIRoomDefine.Request) {
        when (request.requestAction) {
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA,
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE,
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE ->
                store.listenerManager.notify(DeviceRequestReceivedNotifier(request))
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA,
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE ->
                store.listenerManager.notify(InvitationReceivedNotifier(request))
            else -> {}
        }
    }

    override fun onRequestCancelled(request: TUIRoomDefine.Request, operateUser: TUIRoomDefine.UserInfo) {
        when (request.requestAction) {
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA,
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE ->
                store.listenerManager.notify(DeviceInvitationCancelledNotifier(request))
            TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT,
            TUIRoomDefine.RequestAction.INVITE_TO_TAKE_SEAT,
            TUIRoomDefine.RequestAction.INVALID_ACTION -> {}
            else -> store.listenerManager.notify(DeviceRequestCancelledNotifier(request))
        }
    }

    override fun onRequestProcessed(request: TUIRoomDefine.Request, operateUser: TUIRoomDefine.UserInfo) {
        store.listenerManager.notify(DeviceRequestProcessedNotifier(request, operateUser))
    }

    private fun status(on: Boolean) = if (on) DeviceStatus.ON else DeviceStatus.OFF

    private fun updateParticipant(userId: String, change: (RoomParticipant) -> RoomParticipant) {
        val participant = store.participantMap[userId] ?: return
        store.participantMap[userId] = change(participant)
        store.onParticipantListChanged(ListUpdateType.FULL, emptyList())
    }
}
