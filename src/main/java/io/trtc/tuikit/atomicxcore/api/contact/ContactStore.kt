/*
 * Abstract contact API: callers reach one process-wide instance through shared, call friend,
 * application and blacklist operations, and read contact lists from the StateFlows in state. Every
 * operation except getContactInfo takes an optional CompletionHandler that defaults to null.
 */
package io.trtc.tuikit.atomicxcore.api.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.contact.ContactStoreImpl

abstract class ContactStore {

    companion object {
        @JvmStatic
        val shared: ContactStore = ContactStoreImpl()
    }

    abstract val state: ContactState

    abstract fun loadFriends(completion: CompletionHandler? = null)

    abstract fun addFriend(userID: String, remark: String? = null, addWording: String? = null, completion: CompletionHandler? = null)

    abstract fun deleteFriend(userID: String, completion: CompletionHandler? = null)

    abstract fun setFriendRemark(userID: String, remark: String, completion: CompletionHandler? = null)

    abstract fun loadFriendApplications(completion: CompletionHandler? = null)

    abstract fun clearFriendApplicationUnreadCount(completion: CompletionHandler? = null)

    abstract fun acceptFriendApplication(info: FriendApplicationInfo, completion: CompletionHandler? = null)

    abstract fun refuseFriendApplication(info: FriendApplicationInfo, completion: CompletionHandler? = null)

    abstract fun loadBlackList(completion: CompletionHandler? = null)

    abstract fun addToBlacklist(userID: String, completion: CompletionHandler? = null)

    abstract fun removeFromBlacklist(userID: String, completion: CompletionHandler? = null)

    /**
     * This is the only operation whose completion handler is required, and that handler has its
     * own type, GetContactInfoCompletionHandler.
     */
    abstract fun getContactInfo(userIDList: List<String>, completion: GetContactInfoCompletionHandler)
}
