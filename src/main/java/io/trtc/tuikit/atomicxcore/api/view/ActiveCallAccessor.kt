package io.trtc.tuikit.atomicxcore.api.view

import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallStore

/** The call views' way to the active call of the shared call store. */
internal object ActiveCallAccessor {
    fun activeCall(store: CallStore.Companion): CallInfo = store.shared.observerState.activeCall.value
}
