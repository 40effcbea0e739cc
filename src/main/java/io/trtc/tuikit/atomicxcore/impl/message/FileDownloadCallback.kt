package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.FileMessagePayload

// Forwards file download progress; on success the file payload gets the local path, on error the progress is reset to 0.
internal class FileDownloadCallback(
    private val manager: MessageActionImpl,
    private val onComplete: CompletionHandler?,
    private val localPath: String,
) : V2TIMDownloadCallback {
    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        manager.reportDownloadProgress(progressInfo)
    }

    override fun onSuccess() {
        // FilePathPayloadCopier writes localPath into the payload only if it is a file payload.
        val payload = manager.transformPayload(FileMessagePayload(), FilePathPayloadCopier(localPath))
        // A null quality marks this as a file download, not an image.
        manager.emitMediaDownload(null, payload)
        onComplete?.onSuccess()
    }

    override fun onError(code: Int, desc: String) {
        // Progress goes back to 0 before the caller hears of the failure.
        manager.emitDownloadProgress(0)
        onComplete?.onFailure(code, desc)
    }
}
