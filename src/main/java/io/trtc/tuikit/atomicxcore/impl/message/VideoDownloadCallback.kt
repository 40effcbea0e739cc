/*
 * Receives the download events for a video and passes them to its owner and the optional handler.
 * An error first resets the emitted progress to zero and then reports failure. Progress events go
 * straight to the owner. On success, a fresh video payload is transformed to carry localPath and
 * emitted with the requested quality, and then success is reported.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MediaQuality
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

internal class VideoDownloadCallback(
    private val owner: MessageActionImpl,
    private val quality: MediaQuality,
    private val handler: CompletionHandler?,
    private val localPath: String,
) : V2TIMDownloadCallback {
    override fun onError(code: Int, desc: String) {
        owner.emitDownloadProgress(0)
        handler?.onFailure(code, desc)
    }

    override fun onProgress(progress: V2TIMElem.V2ProgressInfo) {
        owner.reportDownloadProgress(progress)
    }

    override fun onSuccess() {
        owner.emitMediaDownload(quality, owner.transformPayload(VideoMessagePayload(), VideoPayloadPathUpdater(localPath)))
        handler?.onSuccess()
    }
}
