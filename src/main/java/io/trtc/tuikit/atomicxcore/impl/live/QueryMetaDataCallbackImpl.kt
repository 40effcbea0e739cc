/*
 * Hands the queried metadata to the handler. A failure is logged and its error code forwarded.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.MetaDataCompletionHandler

/**
 * The live's metadata for the keys asked (null as empty).
 */
internal class QueryMetaDataCallbackImpl(
    private val store: LiveListStoreImpl,
    private val handler: MetaDataCompletionHandler?
) : TUIRoomDefine.GetRoomMetadataCallback {
    override fun onSuccess(metadata: HashMap<String, String>?) {
        // A null map is swapped for an empty HashMap, so the handler never receives null.
        handler?.onSuccess(metadata ?: HashMap())
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        // Only failures are logged here.
        store.logger.logInfo("queryMetaData onError: $error, $message")
        handler?.onFailure(error.value, message ?: "")
    }
}
