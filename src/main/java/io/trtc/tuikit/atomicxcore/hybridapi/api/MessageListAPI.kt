package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.message.ForwardMessageOption
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import callback.OneArgFunction

/**
 * Routes a bridged call to the MessageListStore method named by request.api. Every path answers
 * through callback, either from the store's completion handler or from a 6017 failure.
 */
internal class MessageListAPI {
    fun callAPI(store: MessageListStore, request: HybridRequest, callback: OneArgFunction) {
        if (request.api == "loadMessages") {
            loadMessages(store, request, callback)
        } else if (request.api == "loadOlderMessages") {
            store.loadOlderMessages(chatCompletionHandler(request, callback))
        } else if (request.api == "loadNewerMessages") {
            store.loadNewerMessages(chatCompletionHandler(request, callback))
        } else if (request.api == "deleteMessages") {
            deleteMessages(store, request, callback)
        } else if (request.api == "forwardMessages") {
            forwardMessages(store, request, callback)
        } else if (request.api == "sendMessageReadReceipts") {
            sendMessageReadReceipts(store, request, callback)
        } else {
            // An unrecognised name gets a 6017 failure instead of a thrown exception, so the
            // caller still gets an answer.
            callback.invoke(chatFailure(request, 6017, "Unknown api: ${request.api} in MessageList"))
        }
    }

    private fun loadMessages(store: MessageListStore, request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        val option = parseMessageLoadOption(params?.get("option"))
        store.loadMessages(option, chatCompletionHandler(request, callback))
    }

    /**
     * Accepts a map or a JSON string. A malformed or missing option becomes null, and loadMessages
     * receives that null.
     */
    private fun parseMessageLoadOption(value: Any?): MessageLoadOption? {
        return when (value) {
            is Map<*, *> -> {
                val json = sharedGson.toJson(value)
                try {
                    sharedGson.fromJson(json, MessageLoadOption::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            is String -> {
                try {
                    sharedGson.fromJson(value, MessageLoadOption::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            else -> null
        }
    }

    private fun deleteMessages(store: MessageListStore, request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        val messages = parseMessageInfoList(params?.get("messageList"))
        store.deleteMessages(fillRawMessages(messages, store), chatCompletionHandler(request, callback))
    }

    private fun forwardMessages(store: MessageListStore, request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        val messages = fillRawMessages(parseMessageInfoList(params?.get("messageList")), store)
        // "option" wins over "forwardOption". If neither parses, a default ForwardMessageOption is
        // used.
        val option = parseForwardMessageOption(params?.get("option")) ?: parseForwardMessageOption(params?.get("forwardOption")) ?: ForwardMessageOption()
        val conversationID = params?.get("conversationID") as? String ?: ""
        // A missing, non-string or empty conversationID stops here, before the store is called.
        // The message list has already been parsed by this point.
        if (conversationID.isEmpty()) {
            callback.invoke(chatFailure(request, 6017, "conversationID is empty"))
            return
        }
        store.forwardMessages(messages, option, conversationID, chatCompletionHandler(request, callback))
    }

    private fun sendMessageReadReceipts(store: MessageListStore, request: HybridRequest, callback: OneArgFunction) {
        val params = request.params
        val messages = parseMessageInfoList(params?.get("messageList"))
        store.sendMessageReadReceipts(fillRawMessages(messages, store), chatCompletionHandler(request, callback))
    }

    /**
     * Unlike the option parsers, Gson exceptions are not caught here, so they propagate to the
     * caller.
     */
    private fun parseMessageInfo(value: Any?): MessageInfo? {
        return when (value) {
            is Map<*, *> -> sharedGson.fromJson(sharedGson.toJson(value), MessageInfo::class.java)
            is String -> sharedGson.fromJson(value, MessageInfo::class.java)
            else -> null
        }
    }

    /**
     * Parses the bridged message list back into MessageInfo objects.
     */
    private fun parseMessageInfoList(value: Any?): List<MessageInfo> {
        // List entries that are neither a map nor a string are dropped. A JSON string that parses
        // to null yields an empty list.
        return when (value) {
            is List<*> -> value.mapNotNull { parseMessageInfo(it) }
            is String -> sharedGson.fromJson(value, Array<MessageInfo>::class.java)?.toList() ?: emptyList()
            else -> emptyList()
        }
    }

    /**
     * A message that already has a rawMessage is kept as is. Otherwise the rawMessage is copied
     * from the stored message with the same msgID. For example, with stored ids [a, b] and input
     * ids [a, c], a gets its stored raw message and c stays without one.
     */
    private fun fillRawMessages(messages: List<MessageInfo>, store: MessageListStore): List<MessageInfo> {
        // This is a snapshot of the store's current list. If msgIDs repeat, associateBy keeps the
        // last one.
        val messageListById = store.state.messageList.value.associateBy { it.msgID }
        return messages.map { message ->
            if (message.rawMessage != null) {
                message
            } else {
                val stored = messageListById[message.msgID]
                if (stored?.rawMessage != null) {
                    message.copy(rawMessage = stored.rawMessage)
                } else {
                    message
                }
            }
        }
    }

    private fun parseForwardMessageOption(value: Any?): ForwardMessageOption? {
        return when (value) {
            is Map<*, *> -> {
                val json = sharedGson.toJson(value)
                try {
                    sharedGson.fromJson(json, ForwardMessageOption::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            is String -> {
                try {
                    sharedGson.fromJson(value, ForwardMessageOption::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            else -> null
        }
    }
}
