/*
 * Turns the completion of a connection request to one room into the engine's connection callback,
 * keyed by the room ID given at construction. Success, and any failure code matching one of the
 * six listed ConnectionCode values, both arrive as onSuccess with a one-entry map. Any other code
 * goes to onError instead.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * CompletionHandler实现 - 处理连线请求完成回调
 * 
 * 功能：将atomicxcore的错误码映射到TUILiveConnectionManager.ConnectionCode并回调
 */
internal class ConnectionRequestHandler(
    private val roomId: String,
    private val callback: TUILiveConnectionManager.ConnectionRequestCallback?
) : CompletionHandler {

    override fun onSuccess() {
        // The map always holds exactly one entry, for this handler's room.
        val resultMap = mutableMapOf<String, TUILiveConnectionManager.ConnectionCode>()
        resultMap[roomId] = TUILiveConnectionManager.ConnectionCode.SUCCESS
        callback?.onSuccess(resultMap)
    }

    override fun onFailure(code: Int, desc: String) {
        // The code is compared with each enum's value. A code equal to ROOM_NOT_EXISTS.value
        // becomes that enum and is reported as a per-room result, not as an error.
        val connectionCode = when (code) {
            TUILiveConnectionManager.ConnectionCode.SUCCESS.value -> 
                TUILiveConnectionManager.ConnectionCode.SUCCESS
            TUILiveConnectionManager.ConnectionCode.ROOM_NOT_EXISTS.value -> 
                TUILiveConnectionManager.ConnectionCode.ROOM_NOT_EXISTS
            TUILiveConnectionManager.ConnectionCode.CONNECTING.value -> 
                TUILiveConnectionManager.ConnectionCode.CONNECTING
            TUILiveConnectionManager.ConnectionCode.CONNECTING_OTHER_ROOM.value -> 
                TUILiveConnectionManager.ConnectionCode.CONNECTING_OTHER_ROOM
            TUILiveConnectionManager.ConnectionCode.CONNECTION_FULL.value -> 
                TUILiveConnectionManager.ConnectionCode.CONNECTION_FULL
            TUILiveConnectionManager.ConnectionCode.RETRY.value -> 
                TUILiveConnectionManager.ConnectionCode.RETRY
            else -> null
        }

        if (connectionCode != null) {
            val resultMap = mutableMapOf<String, TUILiveConnectionManager.ConnectionCode>()
            resultMap[roomId] = connectionCode
            callback?.onSuccess(resultMap)
        } else {
            // Only codes outside the six listed values reach this branch, converted to the
            // engine's common error enum.
            val error = TUICommonDefine.Error.fromInt(code)
            callback?.onError(error, desc)
        }
    }
}
