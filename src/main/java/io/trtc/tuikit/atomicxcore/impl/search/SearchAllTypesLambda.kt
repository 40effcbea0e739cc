package io.trtc.tuikit.atomicxcore.impl.search

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.search.SearchOption
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Runs the search for every type in the search scope in parallel, then reduces them to one public result.
 *
 * The search succeeds if at least one type succeeded; otherwise the first failure is reported.
 */
internal class SearchAllTypesLambda(
    private val option: SearchOption,
    private val handler: CompletionHandler?,
    private val repository: SearchStoreImpl,
    private val keywords: List<String>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Each type runs as its own async child. Failures arrive as Result values, so awaitAll
        // does not throw.
        val results = option.searchScope.map { type ->
            scope.async {
                TypedSearchLambda(type, repository, keywords, option).invoke()
            }
        }.awaitAll()

        if (results.any { it.isSuccess }) {
            handler?.onSuccess()
        } else {
            // Only an OperationException keeps its code; any other failure reports -1. An empty
            // search scope also ends up here and reports -1 "Search failed".
            val error = results.firstOrNull { it.isFailure }?.exceptionOrNull() as? OperationException
            handler?.onFailure(error?.code ?: -1, error?.message ?: "Search failed")
        }
    }
}
