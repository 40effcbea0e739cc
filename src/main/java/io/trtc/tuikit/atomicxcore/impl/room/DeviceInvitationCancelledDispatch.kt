/*
 * Holds an engine request. Each invoke converts it with toDeviceRequestInfo and reports it through
 * onDeviceInvitationCancelled, so conversion happens per listener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceInvitationCancelledDispatch(
    private val request: TUIRoomDefine.Request,
) : (RoomParticipantListener) -> Unit {

    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceInvitationCancelled(toDeviceRequestInfo(request))
    }
}
