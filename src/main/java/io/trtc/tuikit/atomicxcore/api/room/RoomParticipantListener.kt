/*
 * Every callback has an empty default body, so a subclass overrides only the events it handles.
 * Changes to a single participant pass the affected RoomUser. Room-wide bans and device closures
 * pass the operateUser who made them. Requests go one way, with a user asking an admin to open a
 * device. Invitations go the other way, with an admin inviting a user. Both arrive as
 * DeviceRequestInfo.
 */
package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

/**
 * Participant events of a room: joins and leaves, roles, bans, kicks and device requests.
 * Override the ones of interest.
 */
abstract class RoomParticipantListener {
    open fun onParticipantJoined(user: RoomUser) {}
    open fun onParticipantLeft(user: RoomUser) {}
    open fun onOwnerChanged(previousOwner: RoomUser, newOwner: RoomUser) {}
    open fun onAdminSet(user: RoomUser) {}
    open fun onAdminRevoked(user: RoomUser) {}
    open fun onAudiencePromotedToParticipant(user: RoomUser) {}
    open fun onParticipantDemotedToAudience(user: RoomUser) {}
    open fun onKickedFromRoom(reason: KickedOutOfRoomReason, message: String) {}
    open fun onUserMessageDisabled(disabled: Boolean, user: RoomUser) {}
    open fun onAllMessagesDisabled(disabled: Boolean, operateUser: RoomUser) {}
    /**
     * deviceType names the device the room-wide ban covers; disabled is true when the ban is set
     * and false when it is lifted.
     */
    open fun onAllDevicesDisabled(deviceType: DeviceType, disabled: Boolean, operateUser: RoomUser) {}
    open fun onParticipantDeviceClosed(deviceType: DeviceType, operateUser: RoomUser) {}
    open fun onDeviceRequestReceived(request: DeviceRequestInfo) {}
    open fun onDeviceRequestCancelled(request: DeviceRequestInfo) {}
    open fun onDeviceRequestApproved(request: DeviceRequestInfo, operateUser: RoomUser) {}
    open fun onDeviceRequestRejected(request: DeviceRequestInfo, operateUser: RoomUser) {}
    open fun onDeviceRequestTimeout(request: DeviceRequestInfo) {}
    open fun onDeviceRequestProcessed(request: DeviceRequestInfo, operateUser: RoomUser) {}
    open fun onDeviceInvitationReceived(invitation: DeviceRequestInfo) {}
    open fun onDeviceInvitationCancelled(invitation: DeviceRequestInfo) {}
    open fun onDeviceInvitationAccepted(invitation: DeviceRequestInfo, user: RoomUser) {}
    open fun onDeviceInvitationDeclined(invitation: DeviceRequestInfo, user: RoomUser) {}
    open fun onDeviceInvitationTimeout(invitation: DeviceRequestInfo) {}
}
