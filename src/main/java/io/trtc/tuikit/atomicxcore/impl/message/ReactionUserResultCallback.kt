/*
 * Handles one page of reaction users by saving the next sequence cursor and mapping each entry to
 * a UserProfile with birthday. It then appends the page to the store's existing reaction users and
 * sets the has-more flag from isFinished. A null or empty user list leaves the list as it is,
 * while the cursor and the flag still update. A null result skips the store and reports failure
 * 6017. SDK errors pass through with a null description replaced by an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageReactionUserResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

internal class ReactionUserResultCallback(
    private val store: MessageActionImpl,
    private val handler: CompletionHandler?
) : V2TIMValueCallback<V2TIMMessageReactionUserResult> {
    override fun onSuccess(v2TIMMessageReactionUserResult: V2TIMMessageReactionUserResult?) {
        // The let block yields Unit for any non-null result, so the null comparison only checks
        // that a result arrived.
        if (v2TIMMessageReactionUserResult?.let {
            // Update next sequence for pagination
            store.reactionUserSeq = it.nextSeq

            // Map Tencent SDK objects to AtomicXCore models
            v2TIMMessageReactionUserResult.userInfoList?.let { userInfoList ->
                if (userInfoList.isNotEmpty()) {
                    val users = userInfoList.map { info ->
                        UserProfile(
                            userID = info.userID ?: "",
                            nickname = info.nickName,
                            avatarURL = info.faceUrl
                        ).also { it.birthday = info.birthday }
                    }
                    // Accumulate users
                    store.reactionUsers.value = store.reactionUsers.value + users
                }
            }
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
