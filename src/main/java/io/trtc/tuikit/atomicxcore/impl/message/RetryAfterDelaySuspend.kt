/*
 * Waits delayMs, then sends the message with its file path once, turning any thrown exception into
 * a failed Result instead of propagating it.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import kotlinx.coroutines.delay

internal class RetryAfterDelaySuspend(
    private val delayMs: Long,
    private val repository: MessageListStoreImpl,
    private val message: MessageInfo,
    private val filePath: String,
) {
    suspend fun run(): Result<Unit> {
        delay(delayMs)
        return runCatching<Unit> { repository.sendMessageAwait(message, filePath) }
    }
}
