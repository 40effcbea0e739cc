/*
 * Result of an operation that yields a LiveInfo, or an error code and description.
 */
package io.trtc.tuikit.atomicxcore.api.live

interface LiveInfoCompletionHandler {
    fun onSuccess(liveInfo: LiveInfo)
    fun onFailure(code: Int, desc: String)
}
