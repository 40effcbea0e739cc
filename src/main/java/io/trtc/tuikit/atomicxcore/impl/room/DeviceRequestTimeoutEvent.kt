/*
 * Holds an engine request and, each time it is invoked on a listener, converts it to
 * DeviceRequestInfo for onDeviceRequestTimeout.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceRequestTimeoutEvent(val request: TUIRoomDefine.Request) : (Any?) -> Unit {
    override fun invoke(target: Any?) {
        val listener = (target as RoomParticipantListener)
        listener.onDeviceRequestTimeout(toDeviceRequestInfo(request))
    }
}
