/*
 * Completes one sendLike request. A failure is logged at level 2 and passed to the handler as the
 * error's numeric value and message. A success is logged and reported through onSuccess. With a
 * null handler, the outcome is only logged.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter

/**
 * Send Like Callback
 */
internal class SendLikeCallback(
    private val store: LikeStoreImpl,
    private val completionHandler: CompletionHandler?,
) : TUIRoomDefine.ActionCallback {
    override fun onError(error: TUICommonDefine.Error, message: String) {
        val log = "Response: sendLike failed code=${error.value}, message=$message"
        store.logger.log(2, log)
        completionHandler?.onFailure(error.value, message)
    }

    override fun onSuccess() {
        val log = "Response: sendLike success"
        ErrorLogWriter.logWithCheck(store.logger, log, "message", 0, log)
        completionHandler?.onSuccess()
    }
}
