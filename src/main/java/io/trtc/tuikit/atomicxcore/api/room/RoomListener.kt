/*
 * Every callback has an empty default body, so a subclass overrides only the events it handles.
 * Each callback passes the affected room's RoomInfo, and most call events also pass the RoomCall.
 */
package io.trtc.tuikit.atomicxcore.api.room

/**
 * Room events: room ended, scheduled rooms, and calls into a room. Override the ones of interest.
 */
abstract class RoomListener {
    open fun onRoomEnded(roomInfo: RoomInfo) {}
    open fun onAddedToScheduledRoom(roomInfo: RoomInfo) {}
    open fun onRemovedFromScheduledRoom(roomInfo: RoomInfo, operateUser: RoomUser) {}
    open fun onScheduledRoomCancelled(roomInfo: RoomInfo, operateUser: RoomUser) {}
    open fun onScheduledRoomStartingSoon(roomInfo: RoomInfo) {}
    open fun onCallReceived(roomInfo: RoomInfo, call: RoomCall, extensionInfo: String) {}
    open fun onCallAccepted(roomInfo: RoomInfo, call: RoomCall) {}
    /**
     * The reason tells a plain refusal apart from a callee who is already in another room.
     */
    open fun onCallRejected(roomInfo: RoomInfo, call: RoomCall, reason: CallRejectionReason) {}
    open fun onCallCancelled(roomInfo: RoomInfo, call: RoomCall) {}
    open fun onCallTimeout(roomInfo: RoomInfo, call: RoomCall) {}
    /**
     * Here operateUser is the admin who revoked the call.
     */
    open fun onCallRevokedByAdmin(roomInfo: RoomInfo, call: RoomCall, operateUser: RoomUser) {}
    open fun onCallHandledByOtherDevice(roomInfo: RoomInfo, isAccepted: Boolean) {}
}
