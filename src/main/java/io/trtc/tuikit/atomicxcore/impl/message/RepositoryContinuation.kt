/*
 * Carries the suspended state of MessageListStoreImpl.insertMessageSuspend. When resumed, it
 * records the result, sets the sign bit on label, and calls that method again with null and itself
 * as the continuation.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class RepositoryContinuation(
    private val repository: MessageListStoreImpl,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    private var tempRepository: MessageListStoreImpl? = null
    private var messages: List<MessageInfo>? = null
    private var result: Result<Any?>? = null
    private var label: Int = 0
    
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit flags that this continuation is being resumed
        label = label or Integer.MIN_VALUE
        return repository.insertMessageSuspend(null, this)
    }
}
