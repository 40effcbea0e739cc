package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageQuoteInfo
import kotlinx.coroutines.flow.update

/**
 * Applies resolved quote data to [messageListFlow].
 *
 * Each message whose msgID is in [quoteMap] is replaced by the result of
 * [withResolvedQuote]. Messages without an entry, or for which
 * [withResolvedQuote] returns null, are left unchanged.
 */
internal fun MessageListStoreImpl.applyQuotes(quoteMap: Map<String, MessageQuoteInfo>) {
    // update may rerun this lambda when the flow changes concurrently, so the mapping must stay
    // free of side effects.
    messageListFlow.update { current ->
        current.map { item ->
            val quoted = quoteMap[item.msgID] ?: return@map item
            val resolved = withResolvedQuote(item, quoted) ?: return@map item
            resolved
        }
    }
}
