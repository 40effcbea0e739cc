package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * A page of the live list: the first page (no cursor) replaces the list, later pages append; the
 * next cursor is kept.
 */
internal class FetchLiveListCallbackImpl(
    private val store: LiveListStoreImpl,
    private val cursor: String?,
    private val handler: CompletionHandler?
) : TUILiveListManager.FetchLiveListCallback {
    override fun onSuccess(result: TUILiveListManager.LiveListResult) {
        val page = result.liveInfoList.orEmpty().map { LiveInfoConverter.toLiveInfo(it) }
        store.liveListFlow.value = if (cursor.isNullOrEmpty()) page else store.liveListFlow.value + page
        store.cursorFlow.value = result.cursor ?: ""
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        store.logger.logInfo("fetchLiveList onError: $error, $message")
        handler?.onFailure(error.value, message ?: "")
    }
}
