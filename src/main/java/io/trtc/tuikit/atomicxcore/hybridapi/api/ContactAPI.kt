package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationInfo
import io.trtc.tuikit.atomicxcore.api.contact.GetContactInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatSuccess
import io.trtc.tuikit.atomicxcore.hybridapi.json.getSharedGson
import callback.OneArgFunction

/**
 * Contact Hybrid API
 */
class ContactAPI {

    /**
     * The store is not called when "info" is missing or cannot be parsed. Both cases report error
     * 6017, with "empty" for a missing value and "invalid" for an unparsable one.
     */
    private fun acceptFriendApplication(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        val info = request.params?.get("info") ?: run {
            callback.invoke(chatFailure(request, 6017, "friendApplicationInfo is empty"))
            return
        }
        val applicationInfo = parseFriendApplicationInfo(info) ?: run {
            callback.invoke(chatFailure(request, 6017, "friendApplicationInfo is invalid"))
            return
        }
        store.acceptFriendApplication(applicationInfo, chatCompletionHandler(request, callback))
    }

    private fun addFriend(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        // A missing userID becomes "". remark and addWording stay null when they are absent.
        val userID = request.params?.get("userID") as? String ?: ""
        val remark = request.params?.get("remark") as? String
        val addWording = request.params?.get("addWording") as? String
        store.addFriend(userID, remark, addWording, chatCompletionHandler(request, callback))
    }

    private fun addToBlacklist(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        val userID = request.params?.get("userID") as? String ?: ""
        store.addToBlacklist(userID, chatCompletionHandler(request, callback))
    }

    private fun clearFriendApplicationUnreadCount(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        store.clearFriendApplicationUnreadCount(chatCompletionHandler(request, callback))
    }

    private fun deleteFriend(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        val userID = request.params?.get("userID") as? String ?: ""
        store.deleteFriend(userID, chatCompletionHandler(request, callback))
    }

    private fun getContactInfo(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        // userIDList may arrive as a list or as a JSON array string. If the value is absent or of
        // another type, the list is empty.
        val userIDList = parseStringList(request.params?.get("userIDList"))
        store.getContactInfo(userIDList, object : GetContactInfoCompletionHandler {
            override fun onSuccess(contactInfoList: List<ContactInfo>) {
                // The result list is wrapped under the key "contactInfoList" instead of being
                // returned as the bare payload.
                callback.invoke(chatSuccess(request, mapOf("contactInfoList" to contactInfoList)))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(chatFailure(request, code, desc))
            }
        })
    }

    private fun loadBlackList(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        store.loadBlackList(chatCompletionHandler(request, callback))
    }

    private fun loadFriendApplications(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        store.loadFriendApplications(chatCompletionHandler(request, callback))
    }

    private fun loadFriends(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        store.loadFriends(chatCompletionHandler(request, callback))
    }

    /**
     * A Map is serialized back to JSON and then read into FriendApplicationInfo. A String is read
     * as JSON directly. Any other type, any Gson exception, or a JSON "null" makes this return
     * null.
     */
    private fun parseFriendApplicationInfo(value: Any?): FriendApplicationInfo? {
        val applicationInfo = when (value) {
            is Map<*, *> -> runCatching {
                val json = getSharedGson().toJson(value)
                getSharedGson().fromJson(json, FriendApplicationInfo::class.java)
            }.getOrNull()
            is String -> runCatching {
                getSharedGson().fromJson(value, FriendApplicationInfo::class.java)
            }.getOrNull()
            else -> null
        } ?: return null

        // rawApplication is always cleared, so the store never receives a rawApplication value
        // taken from the request.
        applicationInfo.rawApplication = null
        return applicationInfo
    }

    /**
     * Only String elements of a list are kept, so ["a", 3, "b"] becomes ["a", "b"]. A String is
     * parsed as a JSON array. Gson's exception on a malformed string is not caught here, unlike in
     * parseFriendApplicationInfo.
     */
    private fun parseStringList(value: Any?): List<String> {
        return when (value) {
            is List<*> -> value.filterIsInstance<String>()
            is String -> getSharedGson().fromJson(value, Array<String>::class.java)?.toList() ?: emptyList()
            else -> emptyList()
        }
    }

    private fun refuseFriendApplication(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        val info = request.params?.get("info") ?: run {
            callback.invoke(chatFailure(request, 6017, "friendApplicationInfo is empty"))
            return
        }
        val applicationInfo = parseFriendApplicationInfo(info) ?: run {
            callback.invoke(chatFailure(request, 6017, "friendApplicationInfo is invalid"))
            return
        }
        store.refuseFriendApplication(applicationInfo, chatCompletionHandler(request, callback))
    }

    private fun removeFromBlacklist(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        val userID = request.params?.get("userID") as? String ?: ""
        store.removeFromBlacklist(userID, chatCompletionHandler(request, callback))
    }

    private fun setFriendRemark(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        val userID = request.params?.get("userID") as? String ?: ""
        // Unlike addFriend, a missing remark is sent as "" instead of null.
        val remark = request.params?.get("remark") as? String ?: ""
        store.setFriendRemark(userID, remark, chatCompletionHandler(request, callback))
    }

    /**
     * request.api is dispatched by its exact, case-sensitive name. An unknown name still gets a
     * 6017 failure response, so the caller is never left without a callback.
     */
    fun callAPI(store: ContactStore, request: HybridRequest, callback: OneArgFunction) {
        when (request.api) {
            "acceptFriendApplication" -> acceptFriendApplication(store, request, callback)
            "addFriend" -> addFriend(store, request, callback)
            "addToBlacklist" -> addToBlacklist(store, request, callback)
            "clearFriendApplicationUnreadCount" -> clearFriendApplicationUnreadCount(store, request, callback)
            "deleteFriend" -> deleteFriend(store, request, callback)
            "getContactInfo" -> getContactInfo(store, request, callback)
            "loadBlackList" -> loadBlackList(store, request, callback)
            "loadFriendApplications" -> loadFriendApplications(store, request, callback)
            "loadFriends" -> loadFriends(store, request, callback)
            "refuseFriendApplication" -> refuseFriendApplication(store, request, callback)
            "removeFromBlacklist" -> removeFromBlacklist(store, request, callback)
            "setFriendRemark" -> setFriendRemark(store, request, callback)
            else -> callback.invoke(chatFailure(request, 6017, "Unknown api: ${request.api} in Contact"))
        }
    }
}
