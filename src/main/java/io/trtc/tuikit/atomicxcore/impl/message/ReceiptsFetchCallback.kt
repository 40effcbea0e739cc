/*
 * Applies a batch of read receipts to the store's message list, setting readReceiptInfo on each
 * message whose msgID received a receipt and leaving the rest unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.message.MessageReceipt
import kotlinx.coroutines.flow.update

internal class ReceiptsFetchCallback(
    private val store: MessageListStoreImpl
) : V2TIMValueCallback<List<V2TIMMessageReceipt>> {

    override fun onSuccess(data: List<V2TIMMessageReceipt>?) {
        val receipts = (data ?: emptyList()).mapNotNull { v2r ->
            val msgID = v2r.msgID ?: return@mapNotNull null
            msgID to MessageReceipt(
                isPeerRead = v2r.isPeerRead,
                readCount = v2r.readCount.toInt(),
                unreadCount = v2r.unreadCount.toInt()
            )
        }.toMap()

        // For example, receipts only for "m1" replace just that message's readReceiptInfo. Null or
        // empty data skips the update.
        if (receipts.isNotEmpty()) {
            store.messageListFlow.update { current ->
                current.map { item ->
                    val receipt = receipts[item.msgID]
                    if (receipt != null) item.copy(readReceiptInfo = receipt) else item
                }
            }
        }
    }

    override fun onError(code: Int, desc: String?) {
        println("[MessageListStore] Failed to get message read receipts: code=$code, desc=${desc ?: ""}")
    }
}
