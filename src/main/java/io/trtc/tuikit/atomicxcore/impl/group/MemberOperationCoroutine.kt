/*
 * Kicks the given user IDs through repository.kickMembers and reports the outcome to an optional
 * handler; with no handler, both success and OperationException failures go unreported.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

internal class MemberOperationCoroutine(
    private val repository: GroupMemberStoreImpl,
    private val members: List<String>,
    private val handler: CompletionHandler?
) {
    suspend operator fun invoke() {
        try {
            repository.kickMembers(members)
            handler?.onSuccess()
        } catch (error: OperationException) {
            handler?.onFailure(error.code, error.message)
        }
    }
}
