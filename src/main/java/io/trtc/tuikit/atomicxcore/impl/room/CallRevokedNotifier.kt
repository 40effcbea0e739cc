/*
 * Holds an engine room, a revoked invitation and an engine user. Invoking it converts all three,
 * with the room at status RUNNING, and hands them to onCallRevokedByAdmin in that order.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallRevokedNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
    private val userInfo: TUIRoomDefine.UserInfo,
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onCallRevokedByAdmin(
            toRoomInfo(roomInfo, RoomStatus.RUNNING),
            toRoomCall(invitation),
            toRoomUser(userInfo)
        )
    }
}
