/*
 * A function object that, given a HostListener, maps the applicant (request.fromUser) to
 * LiveUserInfo, logs it and calls onGuestApplicationReceived. The mapping is redone on every
 * invoke.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.HostListener

internal class GuestApplicationReceivedNotifier(
    private val request: TUIRoomDefine.Request,
    private val store: CoGuestStoreImpl,
) : ((HostListener) -> Unit) {
    override fun invoke(it: HostListener) {
        val liveUserInfo = RoomUserInfoMapper.toLiveUserInfo(request.fromUser)
        store.logger.sendLog(0, "Listener: onGuestApplicationReceived with liveUserInfo=$liveUserInfo")
        it.onGuestApplicationReceived(liveUserInfo)
    }
}
