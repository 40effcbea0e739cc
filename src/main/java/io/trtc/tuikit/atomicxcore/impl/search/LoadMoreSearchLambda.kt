/*
 * Handles a load-more request for one search type. Only message search continues: it reruns
 * searchMessages with the keywords and option stored on the repository. Friend, group and group
 * member types fail with code 6017. The outcome is then reported to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Continues paginated backends. Fixed-match backends report unsupported.
 */
internal class LoadMoreSearchLambda(
    private val type: SearchType,
    private val repository: SearchStoreImpl,
    private val handler: CompletionHandler?
) {
    suspend operator fun invoke() {
        // Cancellation is rethrown so that coroutine cancellation propagates instead of being
        // reported as a search failure.
        val result = runCatching {
            when (type) {
                SearchType.MESSAGE -> {
                    // When no more pages exist, nothing runs and the handler still receives
                    // success.
                    if (repository.messageHasMore.value) {
                        repository.searchMessages(repository.keywordList, repository.searchOption)
                    }
                }
                SearchType.FRIEND -> throw OperationException(6017, "Friend search does not support pagination")
                SearchType.GROUP -> throw OperationException(6017, "Group search does not support pagination")
                SearchType.GROUP_MEMBER -> throw OperationException(
                    6017,
                    "Group member search does not support pagination"
                )
            }
        }.onFailure { if (it is CancellationException) throw it }
        // Failures that are not OperationException are reported with code 6017 and a generic
        // message.
        result.fold(
            onSuccess = { handler?.onSuccess() },
            onFailure = {
                val error = it as? OperationException ?: OperationException(6017, "Search more failed")
                handler?.onFailure(error.code, error.message ?: "Search more failed")
            }
        )
    }
}
