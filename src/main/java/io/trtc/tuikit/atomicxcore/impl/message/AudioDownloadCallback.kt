/*
 * Relays IM SDK download events for an audio file to MessageActionImpl and an optional completion
 * handler. Progress is forwarded as it arrives. A failure resets progress to zero before it is
 * reported, and a success publishes an audio payload with the downloaded path before success is
 * reported.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload

internal class AudioDownloadCallback(
    private val payloadManager: MessageActionImpl,
    private val completionHandler: CompletionHandler?,
    private val path: String
) : V2TIMDownloadCallback {
    override fun onError(code: Int, desc: String) {
        payloadManager.emitDownloadProgress(0)
        completionHandler?.onFailure(code, desc)
    }

    override fun onSuccess() {
        // The transform sets the audio payload's path to the local path this callback was built
        // with.
        payloadManager.emitMediaDownload(
            null,
            payloadManager.transformPayload(
                AudioMessagePayload(),
                SetAudioUrlLambda(path)
            )
        )
        completionHandler?.onSuccess()
    }

    override fun onProgress(progress: V2TIMElem.V2ProgressInfo) {
        payloadManager.reportDownloadProgress(progress)
    }
}
