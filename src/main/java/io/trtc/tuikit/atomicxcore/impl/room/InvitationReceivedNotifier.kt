/*
 * Reports an incoming device invitation to each RoomParticipantListener it is invoked with,
 * converting the engine request with toDeviceRequestInfo on every call.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class InvitationReceivedNotifier(private val request: TUIRoomDefine.Request) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceInvitationReceived(toDeviceRequestInfo(request))
    }
}
