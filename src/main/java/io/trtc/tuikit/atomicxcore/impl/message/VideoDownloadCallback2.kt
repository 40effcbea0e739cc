/*
 * Forwards video download events to MessageActionImpl and the optional caller handler. Progress is
 * reported as it arrives. On success, transformPayload is called with a new VideoMessagePayload
 * and a VideoPathPayloadUpdater for videoUrl, and its result is emitted as THUMBNAIL before
 * handler.onSuccess. On error, progress is reset to 0 and the error code and description go to
 * onFailure.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MediaQuality
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload

internal class VideoDownloadCallback2(
    private val processor: MessageActionImpl,
    private val handler: CompletionHandler?,
    private val videoUrl: String
) : V2TIMDownloadCallback {
    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        processor.reportDownloadProgress(progressInfo)
    }

    override fun onSuccess() {
        processor.emitMediaDownload(
            MediaQuality.THUMBNAIL,
            processor.transformPayload(VideoMessagePayload(), VideoPathPayloadUpdater(videoUrl))
        )
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String) {
        processor.emitDownloadProgress(0)
        handler?.onFailure(code, desc)
    }
}
