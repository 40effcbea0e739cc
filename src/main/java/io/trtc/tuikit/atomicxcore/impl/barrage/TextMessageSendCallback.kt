/*
 * Passes the result of one sendTextMessage call back to its caller. An engine failure is logged at
 * level 2 and forwarded to onFailure with its code value and message. A success is logged, then
 * reported through onSuccess. A null handler leaves only the log.
 */
package io.trtc.tuikit.atomicxcore.impl.barrage

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter

internal class TextMessageSendCallback(
    private val store: BarrageStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.SendTextMessageCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(2, "Response: sendTextMessage failed code=${error.value}, message=$message")
        handler?.onFailure(error.value, message)
    }

    override fun onSuccess(message: TUIRoomDefine.RoomTextMessage) {
        ErrorLogWriter.logWithCheck(
            store.logger,
            "Response: sendTextMessage success",
            "message",
            0,
            "Response: sendTextMessage success"
        )
        handler?.onSuccess()
    }
}
