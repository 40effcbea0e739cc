/*
 * A function object for a HostListener that logs both user IDs and reports that another host
 * handled a guest's application. It passes the applicant (request.fromUser) and the operating
 * user, each mapped to LiveUserInfo on every call.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.HostListener

internal class GuestProcessedByOtherHostNotifier(
    private val store: CoGuestStoreImpl,
    private val request: TUIRoomDefine.Request,
    private val operateUser: TUIRoomDefine.UserInfo,
) : ((HostListener) -> Unit) {
    override fun invoke(it: HostListener) {
        store.logger.sendLog(0, "Listener: onGuestApplicationProcessedByOtherHost with userID=${request.fromUser.userId}, operateUserID=${operateUser.userId}")
        it.onGuestApplicationProcessedByOtherHost(RoomUserInfoMapper.toLiveUserInfo(request.fromUser), RoomUserInfoMapper.toLiveUserInfo(operateUser))
    }
}
