/*
 * Handles one speaker's profile lookup: the first profile's nickname is stored in pendingTasks
 * under the user ID and written into each transcript message from that user.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.flow.update

internal class UserNameCallback(
    private val store: AiTranscriberStoreImpl,
    private val userId: String
) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
    override fun onSuccess(result: List<V2TIMUserFullInfo>?) {
        // An empty result or a missing nickname leaves the store untouched.
        val fullInfo = result?.firstOrNull() ?: return
        val nickName = fullInfo.nickName ?: return
        store.pendingTasks[userId] = nickName
        // update retries the map on the latest list, so concurrent edits aren't lost.
        store._messageList.update { messages ->
            messages.map { message ->
                if (message.speakerUserId == userId) {
                    message.copy(speakerUserName = nickName)
                } else {
                    message
                }
            }
        }
    }
    override fun onError(code: Int, desc: String?) {
        store.logger.log(2, "fetchUserName error: code=$code, desc=$desc")
    }
}
