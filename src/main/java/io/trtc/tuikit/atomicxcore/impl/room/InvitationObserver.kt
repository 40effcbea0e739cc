package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

/**
 * Turns conference invitation events into room store notifications. Each callback wraps its
 * arguments in a notifier and hands it to eventHub.listeners.notify; no state is changed here.
 */
internal class InvitationObserver(
    private val eventHub: RoomStoreImpl,
) : TUIConferenceInvitationManager.Observer() {

    override fun onReceiveInvitation(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
        extensionInfo: String,
    ) {
        eventHub.listeners.notify(CallReceivedNotifier(roomInfo, invitation, extensionInfo))
    }

    override fun onInvitationCancelled(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
    ) {
        eventHub.listeners.notify(CallCancelledNotifier(roomInfo, invitation))
    }

    override fun onInvitationAccepted(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
    ) {
        eventHub.listeners.notify(CallAcceptedNotifier(roomInfo, invitation))
    }

    override fun onInvitationRejected(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
        reason: TUIConferenceInvitationManager.RejectedReason,
    ) {
        eventHub.listeners.notify(CallRejectedNotifier(roomInfo, invitation, reason))
    }

    override fun onInvitationTimeout(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
    ) {
        eventHub.listeners.notify(CallTimeoutNotifier(roomInfo, invitation))
    }

    override fun onInvitationRevokedByAdmin(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
        admin: TUIRoomDefine.UserInfo,
    ) {
        eventHub.listeners.notify(CallRevokedNotifier(roomInfo, invitation, admin))
    }

    /**
     * Only the room and the accept flag are passed on here, because no invitation object is given
     * for this event.
     */
    override fun onInvitationHandledByOtherDevice(
        roomInfo: TUIRoomDefine.RoomInfo,
        isUserAccept: Boolean,
    ) {
        eventHub.listeners.notify(CallHandledElsewhereNotifier(roomInfo, isUserAccept))
    }
}
