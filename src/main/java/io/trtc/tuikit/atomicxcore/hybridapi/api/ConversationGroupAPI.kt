/*
 * Turns bridge requests about conversation groups into calls on a ConversationGroupStore. callAPI
 * picks an operation by the request's api name. Each operation pulls its arguments out of
 * request.params, using defaults for missing or mistyped values. The store's outcome reaches the
 * caller through chatCompletionHandler, which wraps the same callback. The class holds no state,
 * so one instance can serve any number of requests.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

internal class ConversationGroupAPI {

    // MARK: - API Dispatch

    fun callAPI(
        store: ConversationGroupStore,
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        // Matching is exact and case-sensitive; any other name answers at once with failure code
        // 6017, and the store is never called.
        when (request.api) {
            "createGroup" -> createGroup(store, request, callback)
            "deleteGroup" -> deleteGroup(store, request, callback)
            "loadGroups" -> loadGroups(store, request, callback)
            "renameGroup" -> renameGroup(store, request, callback)
            "addConversationsToGroup" -> addConversationsToGroup(store, request, callback)
            "deleteConversationsFromGroup" -> deleteConversationsFromGroup(store, request, callback)
            else -> callback.invoke(chatFailure(request, 6017, "Unknown api: ${request.api} in ConversationGroup"))
        }
    }

    // MARK: - API Implementations

    private fun createGroup(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // A missing or non-string groupName becomes an empty string rather than failing here, so
        // the store receives that empty name.
        val groupName = request.params?.get("groupName") as? String ?: ""
        val conversationIDList = parseStringList(request.params?.get("conversationIDList"))
        // The callback is reached only through this wrapped handler, which is built from the
        // request as well as the callback.
        store.createGroup(groupName, conversationIDList, chatCompletionHandler(request, callback))
    }

    private fun deleteGroup(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupName = request.params?.get("groupName") as? String ?: ""
        store.deleteGroup(groupName, chatCompletionHandler(request, callback))
    }

    private fun loadGroups(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        store.loadGroups(chatCompletionHandler(request, callback))
    }

    private fun renameGroup(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // Both names default to empty strings independently, so a request missing only newName
        // still reaches the store.
        val oldName = request.params?.get("oldName") as? String ?: ""
        val newName = request.params?.get("newName") as? String ?: ""
        store.renameGroup(oldName, newName, chatCompletionHandler(request, callback))
    }

    private fun addConversationsToGroup(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupName = request.params?.get("groupName") as? String ?: ""
        val conversationIDList = parseStringList(request.params?.get("conversationIDList"))
        store.addConversationsToGroup(groupName, conversationIDList, chatCompletionHandler(request, callback))
    }

    private fun deleteConversationsFromGroup(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupName = request.params?.get("groupName") as? String ?: ""
        val conversationIDList = parseStringList(request.params?.get("conversationIDList"))
        store.deleteConversationsFromGroup(groupName, conversationIDList, chatCompletionHandler(request, callback))
    }

    // MARK: - Parsing Helpers

    private fun parseStringList(value: Any?): List<String> {
        // Accepts either a decoded list or its JSON text. ["a", 3, "b"] yields [a, b] because
        // non-strings are dropped. Text such as ["x","y"] is decoded with sharedGson, and a null
        // decode result or any other type gives an empty list.
        return when (value) {
            is List<*> -> value.mapNotNull { it as? String }
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList().orEmpty()
            else -> emptyList()
        }
    }
}
