/*
 * Routes the SDK's download events through MessageActionImpl; the optional handler hears only the
 * final success or failure, never progress.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MediaQuality

// Forwards media download progress and completion for the given quality.
internal class MediaDownloadCallback(
    private val manager: MessageActionImpl,
    private val quality: MediaQuality,
    private val localPath: String,
    private val onComplete: CompletionHandler?,
) : V2TIMDownloadCallback {
    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        manager.reportDownloadProgress(progressInfo)
    }

    override fun onSuccess() {
        // After success, builds the payload from the quality and local path and emits it before
        // the handler is notified.
        val payload = manager.buildImagePayload(quality, localPath)
        manager.emitMediaDownload(quality, payload)
        onComplete?.onSuccess()
    }

    override fun onError(code: Int, desc: String) {
        // Failure resets progress to 0 before passing the code and description on.
        manager.emitDownloadProgress(0)
        onComplete?.onFailure(code, desc)
    }
}
