/*
 * Room-leave callbacks; overriding onDidLeaveRoom is optional, since its default does nothing.
 */
package io.trtc.tuikit.atomicxcore.impl.live

abstract class RoomLeaveObserver {
    abstract fun onWillLeaveRoom(roomId: String?) 
    open fun onDidLeaveRoom(liveID: String) {

    }
}
