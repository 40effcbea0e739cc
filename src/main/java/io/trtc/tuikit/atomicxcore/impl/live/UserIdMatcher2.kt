/*
 * A predicate that matches a LiveUserInfo whose userID exactly equals the captured engine user's
 * userId.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

internal class UserIdMatcher2(
    private val userInfo: TUIRoomDefine.UserInfo
) : (LiveUserInfo) -> Boolean {

    override fun invoke(info: LiveUserInfo): Boolean {
        return info.userID == userInfo.userId
    }
}
