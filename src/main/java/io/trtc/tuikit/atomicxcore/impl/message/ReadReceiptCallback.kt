/*
 * Passes the IM SDK's read-receipt result to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Result of sending read receipts.
 */
internal class ReadReceiptCallback(
    private val handler: CompletionHandler?,
) : V2TIMCallback {
    override fun onSuccess() {
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        // A null description is passed on as an empty string.
        handler?.onFailure(code, desc ?: "")
    }
}
