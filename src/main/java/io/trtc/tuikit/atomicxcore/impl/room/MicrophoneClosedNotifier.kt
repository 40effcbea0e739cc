/*
 * Builds a notifier that tells one RoomParticipantListener the request's sender closed the
 * microphone, passing the sender through toRoomUser each time it is invoked.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class MicrophoneClosedNotifier(private val request: TUIRoomDefine.Request) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onParticipantDeviceClosed(DeviceType.MICROPHONE, toRoomUser(request.fromUser))
    }
}
