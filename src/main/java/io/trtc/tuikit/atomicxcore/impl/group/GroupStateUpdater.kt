/*
 * Turns mute-all on or off for one group through the suspending helper, then reports success, or
 * the code and message of an OperationException, to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

internal suspend fun GroupStoreImpl.updateGroupState(
    groupId: String,
    enableMuteAll: Boolean,
    callback: CompletionHandler?
) {
    try {
        muteAllMembersSuspend(groupId, enableMuteAll)
        callback?.onSuccess()
    } catch (error: OperationException) {
        callback?.onFailure(error.code, error.message)
    }
}
