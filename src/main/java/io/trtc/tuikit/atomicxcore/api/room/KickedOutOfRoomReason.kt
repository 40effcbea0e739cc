/*
 * Why a user was removed from a room; reported through RoomParticipantListener.onKickedFromRoom.
 */
package io.trtc.tuikit.atomicxcore.api.room

enum class KickedOutOfRoomReason {
    KICKED_BY_ADMIN,
    REPLACED_BY_ANOTHER_DEVICE,
    KICKED_BY_SERVER,
    CONNECTION_TIMEOUT,
    INVALID_STATUS_ON_RECONNECT,
    ROOM_LIMIT_EXCEEDED
}
