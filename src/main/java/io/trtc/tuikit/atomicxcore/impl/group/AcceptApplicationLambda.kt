package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

internal class AcceptApplicationLambda(
    private val store: GroupStoreImpl,
    private val groupID: String,
    private val applicationID: String,
    private val handler: CompletionHandler?,
) {
    /**
     * Only OperationException becomes onFailure. Any other exception reaches the launching
     * coroutine and the handler is not called.
     */
    suspend operator fun invoke() {
        try {
            store.transferOwnerSuspend(groupID, applicationID)
            handler?.onSuccess()
        } catch (e: OperationException) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
