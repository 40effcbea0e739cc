/*
 * Fetches history messages for a prepared get-option and wraps the outcome in a Result, so a
 * thrown exception becomes a failure the caller inspects instead of propagating.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import kotlinx.coroutines.CoroutineScope

internal class NewerMessagesFetch(
    private val scope: CoroutineScope,
    private val repository: MessageListStoreImpl,
    private val option: V2TIMMessageListGetOption,
) {
    suspend operator fun invoke(): Result<List<V2TIMMessage>> {
        return runCatching {
            repository.fetchHistoryMessages(option)
        }
    }
}
