/*
 * Forwards each of the seven invitation callbacks to the room store's listener registry, building
 * one notifier per event. Arguments go into the notifier constructors as received, with no
 * conversion at this point. Only the store reference is held, so no invitation is tracked between
 * callbacks.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

/**
 * Turns conference invitation events into room store notifications. Each callback wraps its
 * arguments in a notifier and hands it to eventHub.listenerRegistry.notify; no state is changed here.
 */
internal class InvitationObserver(
    private val eventHub: RoomStoreImpl,
) : TUIConferenceInvitationManager.Observer() {

    override fun onReceiveInvitation(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
        extensionInfo: String,
    ) {
        // extensionInfo is forwarded as received, together with the room and the invitation.
        eventHub.listenerRegistry.notify(CallReceivedNotifier(roomInfo, invitation, extensionInfo))
    }

    override fun onInvitationCancelled(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
    ) {
        eventHub.listenerRegistry.notify(CallCancelledNotifier(roomInfo, invitation))
    }

    override fun onInvitationAccepted(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
    ) {
        eventHub.listenerRegistry.notify(CallAcceptedNotifier(roomInfo, invitation))
    }

    override fun onInvitationRejected(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
        reason: TUIConferenceInvitationManager.RejectedReason,
    ) {
        // The rejection reason is forwarded as the engine's own enum value.
        eventHub.listenerRegistry.notify(CallRejectedNotifier(roomInfo, invitation, reason))
    }

    override fun onInvitationTimeout(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
    ) {
        eventHub.listenerRegistry.notify(CallTimeoutNotifier(roomInfo, invitation))
    }

    override fun onInvitationRevokedByAdmin(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
        admin: TUIRoomDefine.UserInfo,
    ) {
        // The revoking admin is forwarded as the engine's UserInfo, not yet converted.
        eventHub.listenerRegistry.notify(CallRevokedNotifier(roomInfo, invitation, admin))
    }

    override fun onInvitationHandledByOtherDevice(
        roomInfo: TUIRoomDefine.RoomInfo,
        isUserAccept: Boolean,
    ) {
        // Unlike the other callbacks, this one has no invitation object. Only the room and whether
        // the user accepted on the other device are forwarded.
        eventHub.listenerRegistry.notify(CallHandledElsewhereNotifier(roomInfo, isUserAccept))
    }
}
