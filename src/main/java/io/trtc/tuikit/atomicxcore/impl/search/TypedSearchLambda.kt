package io.trtc.tuikit.atomicxcore.impl.search

import io.trtc.tuikit.atomicxcore.api.search.SearchOption
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import kotlin.coroutines.cancellation.CancellationException

/**
 * Routes one request to the matching search backend call.
 *
 * Any failure is captured in the returned [Result].
 */
internal class TypedSearchLambda(
    private val type: SearchType,
    private val repository: SearchStoreImpl,
    private val keywords: List<String>,
    private val option: SearchOption
) {
    /**
     * Any exception from the repository call other than cancellation becomes a failed Result instead of propagating, so
     * the caller decides how failures combine.
     */
    suspend operator fun invoke(): Result<Unit> = runCatching {
        when (type) {
            SearchType.FRIEND -> repository.searchFriends(keywords)
            SearchType.GROUP -> repository.searchGroups(keywords)
            SearchType.GROUP_MEMBER -> repository.searchGroupMembers(keywords, option)
            SearchType.MESSAGE -> repository.searchMessages(keywords, option)
        }
    }.onFailure { if (it is CancellationException) throw it }
}
