/*
 * Declares the call API for starting, answering, ending, inviting to and joining calls, paging and
 * deleting recent call history, and registering listeners. Each operation that takes a completion
 * handler accepts it as optional, and state is exposed as observable flows.
 */
package io.trtc.tuikit.atomicxcore.api.call

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.call.CallStoreImpl

abstract class CallStore {
    /**
     * The shared getter returns CallStoreImpl.instance on each access, so callers obtain the store
     * without constructing a subclass.
     */
    companion object {
        // lazily created implementation singleton
        @JvmStatic
        val shared: CallStore get() = CallStoreImpl.instance
    }

    abstract fun calls(participantIds: List<String>, mediaType: CallMediaType, params: CallParams?, completion: CompletionHandler?)

    abstract fun accept(completion: CompletionHandler?)

    abstract fun reject(completion: CompletionHandler?)

    abstract fun hangup(completion: CompletionHandler?)

    abstract fun invite(participantIds: List<String>, params: CallParams?, completion: CompletionHandler?)

    abstract fun join(callId: String, completion: CompletionHandler?)

    abstract fun queryRecentCalls(cursor: String, count: Int, completion: CompletionHandler?)

    abstract fun deleteRecentCalls(callIdList: List<String>, completion: CompletionHandler?)

    abstract fun addListener(listener: CallListener)

    abstract fun removeListener(listener: CallListener)

    abstract fun callExperimentalAPI(jsonStr: String)

    /**
     * Each subclass supplies the CallState that holds the flows observers read.
     */
    abstract val observerState: CallState
}
