/*
 * Holds an engine room and a flag. Invoking it calls onCallHandledByOtherDevice with the room
 * converted at status RUNNING and the flag passed on unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallHandledElsewhereNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val handledElsewhere: Boolean,
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onCallHandledByOtherDevice(
            toRoomInfo(roomInfo, RoomStatus.RUNNING),
            handledElsewhere
        )
    }
}
