/*
 * Converts gift messages from the live gift manager into the public Gift and LiveUserInfo types
 * and passes each one to every listener registered on the owning GiftStoreImpl.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.gift.Gift
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.impl.live.RoomUserInfoMapper

class GiftObserver(private val store: GiftStoreImpl) : TUILiveGiftManager.Observer() {
    override fun onReceiveGiftMessage(
        roomId: String,
        giftInfo: TUILiveGiftManager.GiftInfo,
        count: Long,
        sender: TUIRoomDefine.UserInfo
    ) {
        // level and coins are widened to Long to match the public Gift constructor.
        val gift = Gift(
            giftInfo.giftId,
            giftInfo.name,
            giftInfo.desc,
            giftInfo.iconUrl,
            giftInfo.resourceUrl,
            giftInfo.level.toLong(),
            giftInfo.coins.toLong(),
            giftInfo.extensionInfo
        )
        val senderInfo: LiveUserInfo = RoomUserInfoMapper.toLiveUserInfo(sender)
        // count is narrowed from Long to Int before delivery to each listener.
        store.listenerRegistry.notify {
            it.onReceiveGift(
                roomId, gift, count.toInt(),
                senderInfo
            )
        }
    }
}
