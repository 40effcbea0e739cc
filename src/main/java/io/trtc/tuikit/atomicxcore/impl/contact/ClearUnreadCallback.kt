package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/** Friend applications marked read: the unread count drops to 0 only once the SDK accepts it. */
internal class ClearUnreadCallback(
    private val store: ContactStoreImpl,
    private val completion: CompletionHandler?
) : V2TIMCallback {
    override fun onSuccess() {
        store.unreadCount.value = 0
        completion?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        completion?.onFailure(code, desc ?: "")
    }
}
