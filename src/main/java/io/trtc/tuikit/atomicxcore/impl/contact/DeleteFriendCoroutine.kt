/*
 * Deletes a friend, drops that user from the cached friend list, announces a FriendDeleted event
 * carrying the c2c conversation ID, then reports success.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

internal suspend fun ContactStoreImpl.deleteFriend(userId: String, callback: CompletionHandler?) {
    try {
        deleteFriendAndWait(userId)
        val currentList = friendList.value.filter { it.userID != userId }
        friendList.value = currentList
        
        // 触发事件通知
        val userIDs = mapOf(
            "userID" to userId,
            "conversationID" to "c2c_$userId"
        )
        MessageEventDispatcher.dispatch("FriendDeleted", userIDs)
        
        callback?.onSuccess()
    } catch (e: OperationException) {
        callback?.onFailure(e.code, e.desc)
    }
}
