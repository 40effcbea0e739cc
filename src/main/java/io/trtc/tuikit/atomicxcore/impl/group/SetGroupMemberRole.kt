/*
 * Sends a role change for userID through setMemberRoleRemote and reports the outcome to the
 * optional handler, without touching the local members list.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

/**
 * Set group member role.
 */
internal suspend fun GroupMemberStoreImpl.setGroupMemberRole(userID: String, role: GroupMemberRole, handler: CompletionHandler?) {
    try {
        setMemberRoleRemote(userID, role)
        handler?.onSuccess()
    } catch (e: OperationException) {
        handler?.onFailure(e.errorType, e.errorMsg)
    }
}
