/*
 * Adapts the engine's gift-list callback for refreshUsableGifts. On success it converts the
 * engine's categories and gifts into the public types, publishes them to the store's usableGifts
 * and completes the handler. On error it logs and forwards the code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.gift.Gift
import io.trtc.tuikit.atomicxcore.api.gift.GiftCategory

class RefreshGiftsCallback(
    private val store: GiftStoreImpl,
    private val callback: CompletionHandler?
) : TUILiveGiftManager.GetGiftListCallback {

    override fun onSuccess(streamerGiftList: List<TUILiveGiftManager.GiftCategory>?) {
        store.logger.sendLog(0, "Response: refreshUsableGifts success")
        // A null list yields an empty catalog and null categories are skipped; gifts inside a
        // category are mapped without that filtering.
        val categories = streamerGiftList?.filterNotNull()?.map { category ->
            GiftCategory(
                category.categoryId, category.name, category.desc, category.extensionInfo,
                category.giftList.map { gift ->
                    Gift(
                        gift.giftId, gift.name, gift.desc, gift.iconUrl, gift.resourceUrl,
                        gift.level.toLong(), gift.coins.toLong(), gift.extensionInfo
                    )
                }
            )
        } ?: emptyList()
        // State is replaced before the handler runs, so code in onSuccess already sees the new
        // catalog.
        store.usableGifts.value = categories
        callback?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(2, "Response: refreshUsableGifts failed code=${error.value}, message=$message")
        callback?.onFailure(error.value, message)
    }
}
