/*
 * Forwards the result of a metadata write, and logs only failures.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Result of setting the live's metadata.
 */
internal class UpdateLiveMetaDataCallbackImpl(
    private val store: LiveListStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        // The store is not written on success.
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        store.logger.logInfo("updateLiveMetaData onError: $error, $message")
        handler?.onFailure(error.value, message ?: "")
    }
}
