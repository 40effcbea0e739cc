package io.trtc.tuikit.atomicxcore.impl.common

/**
 * A per-room store told when its room is about to be entered, has been entered and is left; as a
 * LiveStoreLifecycle, StoreFactory steps it through its room like the others.
 */
interface InternalStoreLifecycle : LiveStoreLifecycle {
    override fun beforeEnterRoom(roomID: String)
    override fun afterEnterRoom(info: Any)
    fun leaveRoom(roomID: String)
    override fun didLeaveRoom(roomID: String) = leaveRoom(roomID)
}
