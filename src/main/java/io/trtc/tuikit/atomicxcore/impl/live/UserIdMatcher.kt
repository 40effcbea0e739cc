/*
 * A predicate that returns true when a LiveUserInfo's userID exactly equals the userId of the room
 * engine UserInfo given at construction.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

class UserIdMatcher(private val userInfo: TUIRoomDefine.UserInfo) : (LiveUserInfo) -> Boolean {
    override fun invoke(seatUser: LiveUserInfo): Boolean {
        return seatUser.userID == userInfo.userId
    }
}
