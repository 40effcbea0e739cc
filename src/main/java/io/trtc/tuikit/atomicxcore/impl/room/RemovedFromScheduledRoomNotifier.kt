/*
 * Carries an engine ConferenceInfo and the user who removed this member. On invoke both are
 * converted, with toRoomInfo and toRoomUser, and passed to onRemovedFromScheduledRoom.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

internal class RemovedFromScheduledRoomNotifier(
    private val conferenceInfo: TUIConferenceListManager.ConferenceInfo,
    private val operateUser: TUIRoomDefine.UserInfo,
) : (RoomListener) -> Unit {

    override fun invoke(listener: RoomListener) {
        listener.onRemovedFromScheduledRoom(
            toRoomInfo(conferenceInfo),
            toRoomUser(operateUser),
        )
    }
}
