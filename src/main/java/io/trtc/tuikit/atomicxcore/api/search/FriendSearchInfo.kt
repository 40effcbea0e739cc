package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.login.UserProfile

/**
 * Friend search result
 *
 * Represents a friend's information in search results.
 */
data class FriendSearchInfo(
    /// User ID of the friend
    /// - Type: String
    var userID: String,

    /// Friend remark/note
    /// - Type: String?
    var friendRemark: String? = null,

    /// Friend add time
    /// - Type: Long
    var friendAddTime: Long = 0L,

    /// Custom field for the friend
    /// - Type: Map<String, ByteArray>?
    var friendCustomInfo: Map<String, ByteArray>? = null,

    /// Full user profile information
    /// - Type: UserProfile?
    var userInfo: UserProfile? = null
)
