/*
 * Why a room call was rejected; passed to RoomListener.onCallRejected.
 */
package io.trtc.tuikit.atomicxcore.api.room

enum class CallRejectionReason {
    REJECTED,
    IN_OTHER_ROOM
}
