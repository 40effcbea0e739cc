/*
 * Translates bridge requests about the conversation list into ConversationListStore calls. callAPI
 * dispatches on the api name, and each handler reads loosely typed values from request.params. A
 * value may arrive as a native number, list or map, or as JSON text; the parsing helpers normalise
 * it and fall back to defaults. Each handler then passes a completion handler built from the
 * request and callback. getConversationInfo alone builds its own handler, so the fetched info can
 * be returned in the success payload. No state is kept between requests.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationInfo
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationLoadOption
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationMarkType
import io.trtc.tuikit.atomicxcore.api.conversation.GetConversationInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOption
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatSuccess
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

internal class ConversationListAPI {

    // MARK: - API Dispatch

    fun callAPI(
        store: ConversationListStore,
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        // Unmatched names fail immediately with code 6017 without touching the store.
        when (request.api) {
            "loadConversations" -> loadConversations(store, request, callback)
            "loadMoreConversations" -> loadMoreConversations(store, request, callback)
            "getConversationInfo" -> getConversationInfo(store, request, callback)
            "markConversation" -> markConversation(store, request, callback)
            "pinConversation" -> pinConversation(store, request, callback)
            "deleteConversation" -> deleteConversation(store, request, callback)
            "clearConversationUnreadCount" -> clearConversationUnreadCount(store, request, callback)
            "clearConversationMessages" -> clearConversationMessages(store, request, callback)
            "setConversationDraft" -> setConversationDraft(store, request, callback)
            "setReceiveMessageOpt" -> setReceiveMessageOpt(store, request, callback)
            else -> callback.invoke(chatFailure(request, 6017, "Unknown api: ${request.api} in ConversationList"))
        }
    }

    // MARK: - API Implementations

    private fun loadConversations(store: ConversationListStore, request: HybridRequest, callback: (String) -> Unit) {
        // An absent or unparseable option reaches the store as null, not as a default option.
        val option = parseConversationLoadOption(request.params?.get("option"))
        store.loadConversations(option, chatCompletionHandler(request, callback))
    }

    private fun loadMoreConversations(store: ConversationListStore, request: HybridRequest, callback: (String) -> Unit) {
        store.loadMoreConversations(chatCompletionHandler(request, callback))
    }

    private fun getConversationInfo(store: ConversationListStore, request: HybridRequest, callback: (String) -> Unit) {
        val conversationID = request.params?.get("conversationID") as? String ?: ""
        // On success the ConversationInfo is reported under the key "conversationInfo"; on failure
        // the store's code and description are forwarded unchanged.
        store.getConversationInfo(conversationID, object : GetConversationInfoCompletionHandler {
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(chatFailure(request, code, desc))
            }

            override fun onSuccess(conversationInfo: ConversationInfo) {
                callback.invoke(chatSuccess(request, mapOf("conversationInfo" to conversationInfo)))
            }
        })
    }

    private fun markConversation(store: ConversationListStore, request: HybridRequest, callback: (String) -> Unit) {
        val conversationIDList = parseStringList(request.params?.get("conversationIDList"))
        // When markType is missing or unrecognised the unread mark is used, and enable defaults to
        // false, so a bare request passes unread with enable false for the listed conversations.
        val markType = parseConversationMarkType(request.params?.get("markType")) ?: ConversationMarkType.unread
        val enable = request.params?.get("enable") as? Boolean ?: false
        store.markConversation(conversationIDList, markType, enable, chatCompletionHandler(request, callback))
    }

    private fun pinConversation(store: ConversationListStore, request: HybridRequest, callback: (String) -> Unit) {
        val conversationID = request.params?.get("conversationID") as? String ?: ""
        // A missing or non-boolean pin is sent as false.
        val pin = request.params?.get("pin") as? Boolean ?: false
        store.pinConversation(conversationID, pin, chatCompletionHandler(request, callback))
    }

    private fun deleteConversation(store: ConversationListStore, request: HybridRequest, callback: (String) -> Unit) {
        val conversationID = request.params?.get("conversationID") as? String ?: ""
        store.deleteConversation(conversationID, chatCompletionHandler(request, callback))
    }

    private fun clearConversationUnreadCount(store: ConversationListStore, request: HybridRequest, callback: (String) -> Unit) {
        val conversationID = request.params?.get("conversationID") as? String ?: ""
        store.clearConversationUnreadCount(conversationID, chatCompletionHandler(request, callback))
    }

    private fun clearConversationMessages(store: ConversationListStore, request: HybridRequest, callback: (String) -> Unit) {
        val conversationID = request.params?.get("conversationID") as? String ?: ""
        store.clearConversationMessages(conversationID, chatCompletionHandler(request, callback))
    }

    private fun setConversationDraft(store: ConversationListStore, request: HybridRequest, callback: (String) -> Unit) {
        val conversationID = request.params?.get("conversationID") as? String ?: ""
        // Unlike the ID, draft has no default: an absent or non-string value is passed on as null.
        val draft = request.params?.get("draft") as? String
        store.setConversationDraft(conversationID, draft, chatCompletionHandler(request, callback))
    }

    private fun setReceiveMessageOpt(store: ConversationListStore, request: HybridRequest, callback: (String) -> Unit) {
        val conversationID = request.params?.get("conversationID") as? String ?: ""
        val option = parseReceiveMessageOption(request.params?.get("opt"))
        store.setReceiveMessageOpt(conversationID, option, chatCompletionHandler(request, callback))
    }

    // MARK: - Parsing Helpers

    private fun parseStringList(value: Any?): List<String> {
        return when (value) {
            is List<*> -> value.mapNotNull { it as? String }
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList().orEmpty()
            else -> emptyList()
        }
    }

    private fun parseMap(value: Any?): Map<String, Any?>? {
        // Map keys are turned into strings with toString, so a key of 1 becomes "1". JSON text is
        // decoded as an object, and malformed text yields null instead of throwing.
        if (value is Map<*, *>) return value.entries.associate { it.key.toString() to it.value }
        if (value is String) {
            return runCatching {
                val type = object : TypeToken<Map<String, Any?>>() {}.type
                sharedGson.fromJson<Map<String, Any?>>(value, type)
            }.getOrNull()
        }
        return null
    }

    private fun parseConversationLoadOption(value: Any?): ConversationLoadOption? {
        val dict = parseMap(value) ?: return null
        // count accepts a number or numeric text and otherwise falls back to 100: 20.0 gives 20,
        // "15" gives 15 and "abc" gives 100. The option's markType may be null when it is absent
        // or unknown.
        val count = (dict["count"] as? Number)?.toInt()
            ?: (dict["count"] as? String)?.toIntOrNull()
            ?: 100
        val markType = parseConversationMarkType(dict["markType"])
        return ConversationLoadOption(
            count,
            markType
        )
    }

    private fun parseConversationMarkType(value: Any?): ConversationMarkType? {
        // Cases are tried in order. A number is used as the raw value, and numeric text likewise.
        // Next come four names compared case-insensitively, then a map's rawValue field as a
        // number or numeric text. "STAR" gives star and "42" gives raw 42; anything else ends as
        // null.
        when (value) {
            is Number -> return ConversationMarkType(value.toLong())
            is String -> {
                value.toLongOrNull()?.let { return ConversationMarkType(it) }
                return when (value.lowercase()) {
                    "unread" -> ConversationMarkType.unread
                    "star" -> ConversationMarkType.star
                    "hide" -> ConversationMarkType.hide
                    "fold" -> ConversationMarkType.fold
                    else -> null
                }
            }
            is Map<*, *> -> {
                when (val raw = value["rawValue"]) {
                    is Number -> return ConversationMarkType(raw.toLong())
                    is String -> raw.toLongOrNull()?.let { return ConversationMarkType(it) }
                }
            }
            else -> return null
        }
        // Reached only from the map case, when rawValue is missing or is neither a number nor
        // numeric text.
        return null
    }

    private fun parseReceiveMessageOption(value: Any?): ReceiveMessageOption {
        // Text is resolved in order: integer text, then an enum entry name ignoring case, then the
        // exact camelCase names below, then RECEIVE. So "not_notify" matches NOT_NOTIFY by name,
        // "notNotify" matches through the table, and "NotNotify" matches neither and becomes
        // RECEIVE. A number such as 2.0 is truncated to 2, and null or any other type becomes
        // RECEIVE.
        val raw = when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
                ?: ReceiveMessageOption.entries.firstOrNull {
                    it.name.equals(value, ignoreCase = true)
                }?.value
                ?: when (value) {
                    "receive" -> ReceiveMessageOption.RECEIVE.value
                    "notNotify" -> ReceiveMessageOption.NOT_NOTIFY.value
                    "notReceive" -> ReceiveMessageOption.NOT_RECEIVE.value
                    "notNotifyExceptMention" -> ReceiveMessageOption.NOT_NOTIFY_EXCEPT_MENTION.value
                    "notReceiveExceptMention" -> ReceiveMessageOption.NOT_RECEIVE_EXCEPT_MENTION.value
                    else -> null
                }
                ?: ReceiveMessageOption.RECEIVE.value
            else -> ReceiveMessageOption.RECEIVE.value
        }
        // The raw integer is converted back to an option by ReceiveMessageOption.parse. This
        // includes numbers given directly, which are passed on unchecked.
        return ReceiveMessageOption.parse(raw)
    }
}
