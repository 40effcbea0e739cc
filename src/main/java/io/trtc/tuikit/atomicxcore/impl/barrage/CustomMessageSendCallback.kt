/*
 * Passes the result of one sendCustomMessage call back to its caller. An engine error is logged at
 * level 2 and handed to the handler's onFailure as its code value and message. A success is logged
 * and reported through onSuccess. With a null handler the result is only logged.
 */
package io.trtc.tuikit.atomicxcore.impl.barrage

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter

internal class CustomMessageSendCallback(
    private val store: BarrageStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.SendCustomMessageCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(2, "Response: sendCustomMessage failed code=${error.value}, message=$message")
        handler?.onFailure(error.value, message)
    }

    override fun onSuccess(message: TUIRoomDefine.RoomCustomMessage) {
        ErrorLogWriter.logWithCheck(
            store.logger,
            "Response: sendCustomMessage success",
            "message",
            0,
            "Response: sendCustomMessage success"
        )
        handler?.onSuccess()
    }
}
