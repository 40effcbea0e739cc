/*
 * Handles like messages for the store it is attached to. It writes the room's total like count
 * into the store's flow, logs the call, and forwards a LikeReceivedEvent to the store's registered
 * listeners, with the sender mapped to LiveUserInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter

/**
 * Like Message Event Handler
 */
internal class LikeMessageObserver(
    private val store: LikeStoreImpl,
) : TUILiveGiftManager.Observer() {
    override fun onReceiveLikesMessage(roomID: String, totalLikesCount: Long, sender: TUIRoomDefine.UserInfo) {
        // The message carries a running total, so it replaces the stored count rather than adding
        // to it. For example, 40 then 42 leaves 42.
        store.likeCountFlow.value = totalLikesCount

        val userInfo = RoomUserInfoMapper.toLiveUserInfo(sender)

        val logInfo = "Listener: onReceiveLikesMessage called"
        ErrorLogWriter.logWithCheck(store.logger, logInfo, "message", 0, logInfo)

        // Notify external observers
        val event = LikeReceivedEvent(roomID, totalLikesCount, userInfo)
        store.listenerRegistry.notifyObservers(event)
    }
}
