package io.trtc.tuikit.atomicxcore.api

/**
 * Result of an operation without a value: success, or an error code with its description.
 */
interface CompletionHandler {
    fun onSuccess()
    fun onFailure(code: Int, desc: String)
}
