package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import kotlinx.parcelize.Parcelize

/**
 * One reaction on a message: how many users gave it, whether the local user did, and some of
 * those users.
 */
@Parcelize
data class MessageReaction(
    var reactionID: String = "",
    var totalUserCount: Int = 0,
    var reactedByMyself: Boolean = false,
    var partialUserList: List<UserProfile> = emptyList()
) : Parcelable
