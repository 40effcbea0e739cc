/*
 * Awaits each Deferred in list order and reports one combined outcome to the optional handler:
 * success only when no action failed.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.Deferred

internal class SequentialActionRunner(
    private val actions: ArrayList<Deferred<Result<Unit>>>,
    private val onComplete: CompletionHandler?,
) {
    suspend fun run() {
        // The last failing action decides the reported error
        var failure: Pair<Int, String>? = null
        // Because the actions are awaited one by one, the handler fires only after every action
        // has finished, even if an earlier one failed.
        actions.forEach { deferred ->
            deferred.await()
                .onFailure { error ->
                    // A failure other than OperationException reports -1, as the search does.
                    failure = ((error as? OperationException)?.code ?: -1) to error.message.orEmpty()
                }
        }

        val lastFailure = failure
        if (lastFailure != null) {
            onComplete?.onFailure(lastFailure.first, lastFailure.second)
        } else {
            // An empty action list also reaches this branch and reports success.
            onComplete?.onSuccess()
        }
    }
}
