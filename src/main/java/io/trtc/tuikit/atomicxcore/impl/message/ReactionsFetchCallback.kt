/*
 * Merges a batch reaction fetch into the store. Results with a nonzero resultCode are dropped, and
 * each remaining result becomes a list of MessageReaction objects keyed by its messageID. Messages
 * whose msgID has an entry get that list as their reactionList, and all other messages keep what
 * they had.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageReactionResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.MessageReaction
import kotlinx.coroutines.flow.update

internal class ReactionsFetchCallback(
    private val store: MessageListStoreImpl
) : V2TIMValueCallback<List<V2TIMMessageReactionResult>> {

    override fun onSuccess(data: List<V2TIMMessageReactionResult>?) {
        val reactions = (data ?: emptyList())
            .filter { it.resultCode == 0 }
            .associate { result ->
                val msgID = result.messageID
                val list = (result.reactionList ?: emptyList()).mapNotNull { v2Rx ->
                    MessageReaction(v2Rx.reactionID ?: "").apply {
                        totalUserCount = v2Rx.totalUserCount
                        reactedByMyself = v2Rx.reactedByMyself
                        partialUserList = (v2Rx.partialUserList ?: emptyList()).mapNotNull { u ->
                            UserProfile(
                                userID = u.userID ?: "",
                                nickname = u.nickName,
                                avatarURL = u.faceUrl
                            ).apply {
                                this.birthday = u.birthday
                            }
                        }
                    }
                }
                msgID to list
            }

        // When no result has resultCode 0, the list update is skipped entirely.
        if (reactions.isNotEmpty()) {
            store.messageListFlow.update { current ->
                current.map { item ->
                    val rx = reactions[item.msgID]
                    if (rx != null) item.copy(reactionList = rx) else item
                }
            }
        }
    }

    override fun onError(code: Int, desc: String?) {
        println("[MessageListStore] Failed to get message reactions: code=$code, desc=${desc ?: ""}")
    }
}
