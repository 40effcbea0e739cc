package io.trtc.tuikit.atomicxcore.impl.common

/**
 * A per-room store that StoreFactory steps through a room's life: before entering, once the room
 * info is known, and after leaving.
 */
interface LiveStoreLifecycle {
    fun beforeEnterRoom(roomID: String)
    fun afterEnterRoom(info: Any)
    fun didLeaveRoom(roomID: String)
}
