/*
 * Logs the engine outcome of acceptBattle through the battle store's logger, then passes it to the
 * optional handler. No battle state is changed here.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Relays the engine result of acceptBattle to the optional handler. The error code is error.value.
 */
internal class AcceptBattleCallback(
    private val store: BattleStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.logger.logInfo("Response: acceptBattle success")
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, msg: String?) {
        store.logger.logInfo("Response: acceptBattle failed code=${error.value}, message=$msg")
        // The numeric code of the engine error is passed on, and a null message becomes "".
        handler?.onFailure(error.value, msg ?: "")
    }
}
