/*
 * Where a RoomCall stands; NONE is the default before any call.
 */
package io.trtc.tuikit.atomicxcore.api.room

enum class RoomCallStatus {
    NONE,
    CALLING,
    TIMEOUT,
    REJECTED
}
