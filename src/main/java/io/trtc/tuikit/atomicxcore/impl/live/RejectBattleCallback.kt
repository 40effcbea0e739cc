/*
 * Adapts the room engine's ActionCallback for rejecting a battle to an optional CompletionHandler,
 * logging success or failure before passing it on.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class RejectBattleCallback(
    private val store: BattleStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.logger.log(0, "Response: rejectBattle success")
        handler?.onSuccess()
    }

    /**
     * error.value is forwarded as the failure code, and nothing beyond the log runs when the
     * handler is null.
     */
    override fun onError(error: TUICommonDefine.Error, msg: String) {
        store.logger.log(2, "Response: rejectBattle failed code=${error.value}, message=$msg")
        handler?.onFailure(error.value, msg)
    }
}
