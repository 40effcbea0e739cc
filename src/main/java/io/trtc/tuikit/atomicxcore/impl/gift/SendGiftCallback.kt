/*
 * Relays the engine's sendGift result to the caller's optional handler, logging success at level 0
 * and failure at level 2 with the engine's error value and message.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class SendGiftCallback(
    private val store: GiftStoreImpl,
    private val callback: CompletionHandler?
) : TUIRoomDefine.ActionCallback {

    override fun onSuccess() {
        store.logger.sendLog(0, "Response: sendGift success")
        callback?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(2, "Response: sendGift failed code=${error.value}, message=$message")
        callback?.onFailure(error.value, message)
    }
}
