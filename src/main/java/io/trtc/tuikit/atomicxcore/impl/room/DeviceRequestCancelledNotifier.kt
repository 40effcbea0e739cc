/*
 * Wraps a single engine Request and, when invoked, reports its converted form through the
 * participant listener's onDeviceRequestCancelled callback.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceRequestCancelledNotifier(
    private val request: TUIRoomDefine.Request
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceRequestCancelled(toDeviceRequestInfo(request))
    }
}
