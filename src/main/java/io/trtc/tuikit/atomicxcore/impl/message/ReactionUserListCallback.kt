/*
 * Handles a reaction-user query result by saving the next sequence cursor and converting each user
 * entry into a UserProfile with birthday. It then replaces the store's reaction user list with
 * this page and sets the has-more flag from isFinished. A null result leaves the store untouched
 * and reports failure 6017 to the handler. An SDK error passes through with a null description
 * turned into an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageReactionUserResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

internal class ReactionUserListCallback(
    private val store: MessageActionImpl,
    private val handler: CompletionHandler?
) : V2TIMValueCallback<V2TIMMessageReactionUserResult> {
    override fun onSuccess(v2TIMMessageReactionUserResult: V2TIMMessageReactionUserResult?) {
        // The let block yields Unit for any non-null result, so comparing it with null only tests
        // whether a result arrived.
        if (v2TIMMessageReactionUserResult?.let {
            // Update next sequence for pagination
            store.reactionUserSeq = it.nextSeq

            // Convert Tencent SDK objects to AtomicXCore models
            val users = mutableListOf<UserProfile>()
            v2TIMMessageReactionUserResult.userInfoList?.forEach { info ->
                val user = UserProfile(
                    userID = info.userID ?: "",
                    nickname = info.nickName,
                    avatarURL = info.faceUrl
                )
                user.birthday = info.birthday
                users.add(user)
            }
            // Replace existing users with new data
            store.reactionUsers.value = users
            // Update pagination state
            store.hasMoreReactionUsers.value = !it.isFinished
        } != null) {
            handler?.onSuccess()
        } else {
            handler?.onFailure(
                6017,
                "Result is null"
            )
        }
    }

    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
