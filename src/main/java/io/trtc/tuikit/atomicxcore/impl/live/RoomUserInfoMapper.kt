/*
 * Maps room engine user info to LiveUserInfo by copying the user ID, name and avatar URL. The
 * extension function runs the same mapping as a call on the user info itself.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

internal object RoomUserInfoMapper {
    fun toLiveUserInfo(userInfo: TUIRoomDefine.UserInfo): LiveUserInfo {
        return LiveUserInfo(
            userID = userInfo.userId,
            userName = userInfo.userName,
            avatarURL = userInfo.avatarUrl
        )
    }
}

internal fun TUIRoomDefine.UserInfo.toLiveUserInfo(): LiveUserInfo = RoomUserInfoMapper.toLiveUserInfo(this)
