package io.trtc.tuikit.atomicxcore.api

/**
 * Result of a paged list request: the page and the cursor of the next one, or an error.
 */
interface ListResultCompletionHandler<T> {
    fun onSuccess(result: List<T>, cursor: String)
    fun onFailure(code: Int, desc: String)
}
