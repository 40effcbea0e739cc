/*
 * Holds the cancelled conference and the user who cancelled it. Each invoke converts both, with
 * toRoomInfo and toRoomUser, before calling onScheduledRoomCancelled.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

internal class ScheduledRoomCancelledNotifier(
    private val conferenceInfo: TUIConferenceListManager.ConferenceInfo,
    private val operateUser: TUIRoomDefine.UserInfo,
) : (RoomListener) -> Unit {

    override fun invoke(listener: RoomListener) {
        listener.onScheduledRoomCancelled(
            toRoomInfo(conferenceInfo),
            toRoomUser(operateUser),
        )
    }
}
