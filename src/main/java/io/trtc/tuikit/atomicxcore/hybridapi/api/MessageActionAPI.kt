/*
 * Routes hybrid message-action requests by their request.api name to private handlers. These
 * handlers pull typed arguments out of the loosely typed params map and forward them to the
 * MessageActionStore supplied with each call. Missing or mistyped arguments fall back to defaults
 * (false, 0, an empty string, an empty list or null) rather than failing, so the store receives
 * them as real values. Most handlers pass the store a handler built by chatCompletionHandler; only
 * downloadMergedMessageList builds its own, because its success carries a message list. The parse
 * helpers accept both already-decoded JSON structures and JSON text, converting through
 * sharedGson.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.message.MediaQuality
import io.trtc.tuikit.atomicxcore.api.message.MergedMessageListCompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatSuccess
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * Keeps no state; the store is passed in on each call, so one instance can serve any
 * MessageActionStore.
 */
class MessageActionAPI {

    fun callAPI(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        // Names are matched exactly and case-sensitively; any other name returns a failure with
        // code 6017 and the unknown name in the message.
        when (request.api) {
            "pin" -> pin(store, request, callback)
            "revoke" -> revoke(store, request, callback)
            "delete" -> delete(store, request, callback)
            "addReaction" -> addReaction(store, request, callback)
            "removeReaction" -> removeReaction(store, request, callback)
            "loadReactionUsers" -> loadReactionUsers(store, request, callback)
            "loadMoreReactionUsers" -> loadMoreReactionUsers(store, request, callback)
            "downloadMedia" -> downloadMedia(store, request, callback)
            "downloadMergedMessageList" -> downloadMergedMessageList(store, request, callback)
            "loadReadMembers" -> loadReadMembers(store, request, callback)
            "loadUnreadMembers" -> loadUnreadMembers(store, request, callback)
            "loadMoreMembers" -> loadMoreMembers(store, request, callback)
            "setExtensions" -> setExtensions(store, request, callback)
            "deleteExtensions" -> deleteExtensions(store, request, callback)
            "translateText" -> translateText(store, request, callback)
            "convertVoiceToText" -> convertVoiceToText(store, request, callback)
            else -> callback.invoke(chatFailure(request, 6017, "Unknown api: ${request.api} in MessageAction"))
        }
    }

    private fun pin(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        // An absent or non-boolean isPinned is sent as false rather than rejected.
        val isPinned = request.params?.get("isPinned") as? Boolean ?: false
        store.pin(isPinned, chatCompletionHandler(request, callback))
    }

    private fun revoke(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        store.revoke(chatCompletionHandler(request, callback))
    }

    private fun delete(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        store.delete(chatCompletionHandler(request, callback))
    }

    private fun addReaction(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        // A missing reactionID is passed on as an empty string.
        val reactionID = request.params?.get("reactionID") as? String ?: ""
        store.addReaction(reactionID, chatCompletionHandler(request, callback))
    }

    private fun removeReaction(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val reactionID = request.params?.get("reactionID") as? String ?: ""
        store.removeReaction(reactionID, chatCompletionHandler(request, callback))
    }

    private fun loadReactionUsers(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val reactionID = request.params?.get("reactionID") as? String ?: ""
        // count is truncated from any Number (10.0 becomes 10) and defaults to 0 when absent.
        val count = (request.params?.get("count") as? Number)?.toInt() ?: 0
        store.loadReactionUsers(reactionID, count, chatCompletionHandler(request, callback))
    }

    private fun loadMoreReactionUsers(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        store.loadMoreReactionUsers(chatCompletionHandler(request, callback))
    }

    private fun downloadMedia(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // quality is null when the value is absent or matches no entry, and that null is passed
        // straight to the store.
        val quality = parseMediaQuality(params?.get("quality"))
        store.downloadMedia(quality, chatCompletionHandler(request, callback))
    }

    private fun downloadMergedMessageList(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        // Uses a dedicated handler because the success value is a list; it is wrapped under the
        // key messageList in the chatSuccess payload.
        store.downloadMergedMessageList(object : MergedMessageListCompletionHandler {
            override fun onSuccess(messageList: List<MessageInfo>) {
                callback.invoke(chatSuccess(request, mapOf("messageList" to messageList)))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(chatFailure(request, code, desc))
            }
        })
    }

    private fun loadReadMembers(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val count = (request.params?.get("count") as? Number)?.toInt() ?: 0
        store.loadReadMembers(count, chatCompletionHandler(request, callback))
    }

    private fun loadUnreadMembers(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val count = (request.params?.get("count") as? Number)?.toInt() ?: 0
        store.loadUnreadMembers(count, chatCompletionHandler(request, callback))
    }

    private fun loadMoreMembers(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        // isRead defaults to false when it is missing or not a boolean.
        val isRead = request.params?.get("isRead") as? Boolean ?: false
        store.loadMoreMembers(isRead, chatCompletionHandler(request, callback))
    }

    private fun setExtensions(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val extensionsValue = params?.get("extensions")
        // Entries that cannot be parsed are dropped, so a list holding one map and one number
        // sends a single extension; a missing value sends an empty list.
        store.setExtensions(parseMessageExtensionList(extensionsValue), chatCompletionHandler(request, callback))
    }

    private fun deleteExtensions(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val keysValue = request.params?.get("keys")
        // keys reaches the store as null when the parameter is absent, not as an empty list.
        val keys = parseStringListOrNull(keysValue)
        store.deleteExtensions(keys, chatCompletionHandler(request, callback))
    }

    private fun translateText(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val sourceTextValue = params?.get("sourceTextList")
        val List = parseStringList(sourceTextValue)
        // sourceLanguage stays null when absent, unlike targetLanguage, which defaults to an empty
        // string.
        val sourceLanguage = params?.get("sourceLanguage") as? String
        val targetLanguage = params?.get("targetLanguage") as? String ?: ""
        store.translateText(List, sourceLanguage, targetLanguage, chatCompletionHandler(request, callback))
    }

    private fun convertVoiceToText(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        // language defaults to an empty string when absent.
        val language = request.params?.get("language") as? String ?: ""
        store.convertVoiceToText(language, chatCompletionHandler(request, callback))
    }

    // Accepts a numeric value, an enum name (case-insensitive) or a numeric string.
    private fun parseMediaQuality(value: Any?): MediaQuality? {
        // A Number is truncated before matching, so 1.9 matches the entry whose value is 1. A
        // String such as "2" fails the name check, is then parsed to 2 and matched by value.
        // Anything unmatched yields null.
        return when (value) {
            is Number -> MediaQuality.entries.firstOrNull { it.value == value.toInt() }
            is String -> MediaQuality.entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
                ?: value.toIntOrNull()?.let { intValue ->
                    MediaQuality.entries.firstOrNull { it.value == intValue }
                }
            else -> null
        }
    }

    private fun parseMessageExtension(value: Any?): MessageExtension? {
        // A Map is re-serialized to JSON and parsed so sharedGson builds the typed object; a
        // String is taken as JSON text directly; any other type gives null.
        return when (value) {
            is Map<*, *> -> {
                val json = sharedGson.toJson(value)
                sharedGson.fromJson(json, MessageExtension::class.java)
            }
            is String -> sharedGson.fromJson(value, MessageExtension::class.java)
            else -> null
        }
    }

    private fun parseMessageExtensionList(value: Any?): List<MessageExtension> {
        // A List is parsed element by element, dropping elements that give null; a String is
        // parsed as a JSON array of extensions, and a null parse result becomes an empty list.
        return when (value) {
            is List<*> -> value.mapNotNull { parseMessageExtension(it) }
            is String -> sharedGson.fromJson(value, Array<MessageExtension>::class.java)?.asList() ?: emptyList()
            else -> emptyList()
        }
    }

    private fun parseStringListOrNull(value: Any?): List<String>? {
        // Only a missing value gives null; an empty list stays empty, and the text ["a"] gives a
        // one-element list.
        if (value == null) {
            return null
        }
        return parseStringList(value)
    }

    private fun parseStringList(value: Any?): List<String> {
        // Non-string elements are dropped, so ["a", 3] yields ["a"]; a String is read as a JSON
        // array of strings, and any other type yields an empty list.
        return when (value) {
            is List<*> -> value.mapNotNull { it as? String }
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.asList() ?: emptyList()
            else -> emptyList()
        }
    }
}
