/*
 * Runs one invite of the given user IDs through the member store and reports success, or an
 * OperationException's code and description, to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

internal class GroupBatchAction(
    private val outer: GroupMemberStoreImpl,
    private val userIds: List<String>,
    private val handler: CompletionHandler?
) {
    suspend operator fun invoke() {
        try { outer.inviteMembers(userIds); handler?.onSuccess() }
        catch (e: OperationException) { handler?.onFailure(e.code, e.desc) }
    }
}
