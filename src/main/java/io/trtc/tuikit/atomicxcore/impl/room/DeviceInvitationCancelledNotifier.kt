/*
 * Captures the cancelled request. On every invoke it converts the request with toDeviceRequestInfo
 * before calling onDeviceInvitationCancelled on that listener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceInvitationCancelledNotifier(
    private val request: TUIRoomDefine.Request,
) : (RoomParticipantListener) -> Unit {

    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceInvitationCancelled(toDeviceRequestInfo(request))
    }
}
