/*
 * Looks up an application by both group ID and application ID in the store's current list snapshot
 * and passes it to the store to accept. A missing entry becomes an OperationException with code
 * 6017, which is reported to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

internal class AcceptApplicationLambda(
    private val store: GroupStoreImpl,
    private val groupID: String,
    private val applicationID: String,
    private val handler: CompletionHandler?,
) {
    suspend operator fun invoke() {
        try {
            // The application is accepted through the store, which reports to the handler itself.
            val info = store.applicationList.value.firstOrNull { it.groupID == groupID && it.applicationID == applicationID }
                ?: throw OperationException(6017, "application not found")
            store.acceptApplication(info, handler)
        } catch (e: OperationException) {
            // Only OperationException is caught here; any other exception propagates to the
            // coroutine that invoked this.
            handler?.onFailure(e.code, e.message)
        }
    }
}
