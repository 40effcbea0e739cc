/*
 * Keeps conversation titles in step with friend data: when the engine reports changed friends,
 * each friend's display name is worked out and written as the title of the matching one-to-one
 * conversation in the store's list flow.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener

import kotlinx.coroutines.flow.update

internal class ConversationFriendInfoListener(
    private val store: ConversationListStoreImpl,
) : V2TIMFriendshipListener() {

    override fun onFriendInfoChanged(list: MutableList<V2TIMFriendInfo>?) {
        // Keys are "c2c_" plus the userID so they match conversationID. A null list gives an empty
        // map, and then the flow is left untouched.
        val remarkMap = list?.associate { friend ->
            val key = "c2c_" + friend.userID
            // Takes the first non-empty of remark, nickname and userID. For example, an empty
            // remark with nickname "Ann" gives "Ann".
            val value = when {
                !friend.friendRemark.isNullOrEmpty() -> friend.friendRemark
                !friend.userProfile?.nickName.isNullOrEmpty() -> friend.userProfile?.nickName
                else -> friend.userID
            }
            key to value
        } ?: emptyMap()

        if (remarkMap.isNotEmpty()) {
            store.conversationListFlow.update { currentList ->
                currentList.map { conversation ->
                    val newTitle = remarkMap[conversation.conversationID]
                    // Copies only conversations whose title actually changes; all others stay the
                    // same instances.
                    if (newTitle != null && conversation.title != newTitle) {
                        conversation.copy(title = newTitle)
                    } else {
                        conversation
                    }
                }
            }
        }
    }
}
