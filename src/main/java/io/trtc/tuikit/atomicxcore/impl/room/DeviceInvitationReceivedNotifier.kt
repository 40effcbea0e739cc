/*
 * Captures the incoming invitation request and, per listener, converts it with toDeviceRequestInfo
 * before calling onDeviceInvitationReceived.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceInvitationReceivedNotifier(
    private val request: TUIRoomDefine.Request,
) : (RoomParticipantListener) -> Unit {

    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceInvitationReceived(toDeviceRequestInfo(request))
    }
}
