/*
 * Passes a mute of userID for the given seconds to muteGroupMember2 and reports the outcome to the
 * optional handler, leaving members unchanged here.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

/**
 * Mute a group member.
 */
internal suspend fun GroupMemberStoreImpl.muteGroupMember(userID: String, seconds: Long, handler: CompletionHandler?) {
    try {
        muteGroupMember2(userID, seconds)
        handler?.onSuccess()
    } catch (e: OperationException) {
        handler?.onFailure(e.errorType, e.errorMsg)
    }
}
