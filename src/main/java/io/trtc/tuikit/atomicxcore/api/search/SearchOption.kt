package io.trtc.tuikit.atomicxcore.api.search

/**
 * SearchOption
 *
 * Configuration class for search options
 */
data class SearchOption(
    /**
     * How to match keywords.
     * Default value: KeywordListMatchMode.OR
     */
    var keywordListMatchMode: KeywordListMatchMode = KeywordListMatchMode.OR,

    /**
     * Search scope (which data types to search).
     * Defaults to friends, messages, groups and group members.
     */
    var searchScope: List<SearchType> = listOf(SearchType.FRIEND, SearchType.MESSAGE, SearchType.GROUP, SearchType.GROUP_MEMBER),

    /**
     * Page size for pagination.
     */
    var pageSize: Int = 20,

    /**
     * Filter options for friend (contact) search.
     */
    var userFilter: UserSearchFilter? = null,

    /**
     * Filter options for group member search.
     */
    var groupMemberFilter: GroupMemberSearchFilter? = null,

    /**
     * Filter options for message search.
     */
    var messageFilter: MessageSearchFilter? = null
)
