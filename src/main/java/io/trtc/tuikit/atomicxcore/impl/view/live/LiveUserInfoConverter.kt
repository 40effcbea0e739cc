/*
 * Copies a live user's ID, name and avatar URL onto a new room-engine UserInfo; every other field
 * keeps UserInfo's defaults.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

internal object LiveUserInfoConverter {

    fun toRoomUserInfo(liveUserInfo: LiveUserInfo): TUIRoomDefine.UserInfo {
        return TUIRoomDefine.UserInfo().apply {
            userId = liveUserInfo.userID
            userName = liveUserInfo.userName
            avatarUrl = liveUserInfo.avatarURL
        }
    }
}
