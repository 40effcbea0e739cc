package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.message.MessageType

/**
 * Message Search Filter
 *
 * Filter object for message search.
 */
data class MessageSearchFilter(
    /// Conversation ID to search in.
    /// - Type: String?
    /// - Default: null
    var conversationID: String? = null,

    /** Start time for time range search */
    var searchTimePosition: Int = 0,

    /** Time period for time range search */
    var searchTimePeriod: Int = 0,

    /// Specified sender user ID list for filtering.
    /// - Type: List<String>?
    /// - Default: null
    var senderUserIDList: List<String>? = null,

    /// Message type filtering (optional)
    /// When set, only messages of the specified types are returned.
    /// - Default: null
    var messageTypeList: List<MessageType>? = null

)
