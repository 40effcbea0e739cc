package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption

/**
 * One page of history in one direction. The list runs oldest to newest: an older page (which the
 * SDK gives newest first) is reversed and put in front, a newer page goes behind. The first load
 * (append false) replaces the list. A full page means more may exist in that direction.
 */
internal class HistoryCallback(
    private val option: MessageLoadOption,
    private val store: MessageListStoreImpl,
    private val handler: CompletionHandler?,
    private val append: Boolean,
) : V2TIMValueCallback<List<V2TIMMessage>> {
    override fun onSuccess(result: List<V2TIMMessage>?) {
        val raw = result.orEmpty()
        val older = option.direction != MessageLoadDirection.NEWER
        val page = store.toMessageInfoList(if (older) raw.reversed() else raw)
        val unresolved = store.attachQuoteInfos(page)
        val current = store.messageListFlow.value
        store.messageListFlow.value = when {
            !append -> page
            older -> page + current
            else -> current + page
        }
        val more = raw.size >= option.pageCount
        if (older) {
            store.hasOlderMessages.value = more
            if (!append) store.hasNewerMessages.value = false
        } else {
            store.hasNewerMessages.value = more
            if (!append) store.hasOlderMessages.value = false
        }
        store.fetchQuotedMessages(unresolved)
        store.fetchReadReceiptsAndExtensions(page)
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
