/*
 * Copies the extensions fetched for one message into MessageExtension objects and stores them as
 * the extensionList of each list entry whose msgID matches that message; on error it only prints a
 * log line.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageExtension
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import kotlinx.coroutines.flow.update

internal class ExtensionsFetchCallback(
    private val store: MessageListStoreImpl,
    private val message: MessageInfo
) : V2TIMValueCallback<List<V2TIMMessageExtension>> {

    override fun onSuccess(data: List<V2TIMMessageExtension>?) {
        // filterIsInstance drops null elements, and a null or empty result still runs the update,
        // which sets the matched entry's extensions to an empty list.
        val extensions = (data ?: emptyList()).filterIsInstance<V2TIMMessageExtension>().map { v2ext ->
            MessageExtension().apply {
                extensionKey = v2ext.extensionKey
                extensionValue = v2ext.extensionValue
            }
        }
        store.messageListFlow.update { list ->
            list.map { if (it.msgID == message.msgID) it.copy(extensionList = extensions) else it }
        }
    }

    override fun onError(code: Int, desc: String?) {
        println("[MessageListStore] Failed to get message extensions: code=$code, desc=${desc ?: ""}")
    }
}
