package io.trtc.tuikit.atomicxcore.impl.common

/**
 * A per-room store told when its room is about to be entered, has been entered and is left.
 */
interface InternalStoreLifecycle {
    fun beforeEnterRoom(roomID: String)
    fun afterEnterRoom(info: Any)
    fun leaveRoom(roomID: String)
}
