/*
 * Deletes a friend and reports the outcome to the callback without touching the cached friend list
 * or dispatching any event.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

internal suspend fun ContactStoreImpl.deleteFriendSilently(userId: String, callback: CompletionHandler?) {
    try {
        deleteFriendAndWait(userId)
        callback?.onSuccess()
    } catch (e: OperationException) {
        callback?.onFailure(e.code, e.desc)
    }
}
