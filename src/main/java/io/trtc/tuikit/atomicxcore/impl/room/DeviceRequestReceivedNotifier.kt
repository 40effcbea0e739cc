/*
 * Captures the received request and converts it at each invoke, not at construction, before
 * calling onDeviceRequestReceived.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceRequestReceivedNotifier(
    private val request: TUIRoomDefine.Request,
) : (RoomParticipantListener) -> Unit {

    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceRequestReceived(toDeviceRequestInfo(request))
    }
}
