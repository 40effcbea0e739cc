package io.trtc.tuikit.atomicxcore.api.search

/**
 * Group Member Search Filter
 *
 * Filter object for group member search. Specifies which groups to search within.
 */
data class GroupMemberSearchFilter(
    /// Specify the range of group IDs to search.
    /// - Type: List<String>
    /// - Default: empty list
    var groupIDList: List<String> = emptyList()
)
