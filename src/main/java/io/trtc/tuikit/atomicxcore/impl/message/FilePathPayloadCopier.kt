/*
 * Returns a FileMessagePayload copy with filePath set to the given path; any other payload type
 * comes back unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.FileMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload

internal class FilePathPayloadCopier(private val path: String) : (MessagePayload) -> MessagePayload {
    override fun invoke(payload: MessagePayload): MessagePayload = (payload as? FileMessagePayload)?.copy(filePath = path) ?: payload
}
