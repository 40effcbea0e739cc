/*
 * Routes named message events to live message-list observers, turning each event's payload into
 * updates of that observer's store. Observers register per event name through addObserver and are
 * held weakly, so a discarded list stops receiving events without an explicit remove. dispatch
 * walks the observers for one name, takes each observer's store, and then either rewrites its
 * messageListFlow or pinnedMessagesFlow directly or calls a store method such as
 * markMessageRevoked, setMessagePinned or onMessageStatusChanged. Most events apply only to stores
 * whose messageListType is HISTORY, and several also require the event's conversation ID to match
 * the store's.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.impl.message.MessageDeletionResult
import io.trtc.tuikit.atomicxcore.impl.message.MessageListObserver
import io.trtc.tuikit.atomicxcore.impl.message.MessageListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.message.MessageMediaDownloadEventData
import io.trtc.tuikit.atomicxcore.impl.message.MessageMediaDownloadProgressEventData
import io.trtc.tuikit.atomicxcore.impl.message.excludeDeletedMessages
import io.trtc.tuikit.atomicxcore.impl.message.TranslationJsonWriter
import io.trtc.tuikit.atomicxcore.impl.message.VoiceToTextPutter
import kotlinx.coroutines.flow.update
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * All state and behaviour live in the companion, so the dispatcher is used through the class name
 * without creating instances.
 */
internal abstract class MessageEventDispatcher {
    companion object {
        // Observers are held weakly; cleared references are pruned as they are found.
        val observersByEvent = ConcurrentHashMap<String, CopyOnWriteArrayList<WeakReference<EventObserver>>>()

        /**
         * Registers observer under one event name, creating that name's list on first use. Cleared
         * references are dropped first, and an identity check skips registration when the same
         * observer is already listed, so registering twice still delivers each event once.
         */
        fun addObserver(name: String, observer: EventObserver) {
            val list = observersByEvent.getOrPut(name) {
                CopyOnWriteArrayList()
            }
            list.removeAll { it.get() == null }
            if (!list.any { it.get() === observer }) {
                list.add(WeakReference(observer))
            }
        }

        /**
         * Delivers one event to each registered observer of name; a name with no list returns at
         * once. Iterating a CopyOnWriteArrayList walks a snapshot, so removing cleared references
         * inside the loop does not disturb the iteration. Inside the when, each continue moves on
         * to the next observer rather than ending the dispatch.
         */
        @JvmStatic
        fun dispatch(name: String, data: Any) {
            val list = observersByEvent[name] ?: return
            for (ref in list) {
                val observer = ref.get()
                if (observer == null) {
                    list.remove(ref)
                    continue
                }
                // Every observer is treated as a MessageListObserver, and its store is the object
                // each branch reads and writes.
                val store = (observer as MessageListObserver).store
                // Map-shaped payloads become params; any other payload leaves it null, which the
                // map-based branches treat as nothing to do, while the media download branches
                // cast data themselves.
                @Suppress("UNCHECKED_CAST")
                val params = data as? Map<String, Any?>
                when (name) {
                    "message_revoke" -> {
                        if (store.messageListType != MessageListType.HISTORY || params == null) continue
                        val messageID = params["messageID"] as? String ?: continue
                        // The revoke is attributed to the logged-in user's info as read from
                        // LoginStore at dispatch time.
                        val operatorUser = LoginStore.shared.loginState.loginUserInfo.value
                        store.markMessageRevoked(messageID, operatorUser, null)
                    }
                    "message_delete" -> {
                        if (store.messageListType != MessageListType.HISTORY || params == null) continue
                        val messageIDList = params["messageIDList"] as? List<String> ?: continue
                        // An empty ID list changes nothing, so it is skipped before any list is
                        // read.
                        if (messageIDList.isEmpty()) continue
                        val messageList = store.messageListFlow.value
                        val pinnedMessageList = store.pinnedMessagesFlow.value
                        val deletionResult = if (messageIDList.isEmpty()) {
                            MessageDeletionResult(messageList, pinnedMessageList, false)
                        } else {
                            // Both lists are filtered against the same ID set. For example,
                            // messages a, b, c with deleted IDs b and x become a, c; a pinned list
                            // holding only d stays the same; hasDeletedMessages is true because
                            // one list changed.
                            val idSet = messageIDList.toSet()
                            val remainingMessages = excludeDeletedMessages(messageList, idSet)
                            val remainingPinned = excludeDeletedMessages(pinnedMessageList, idSet)
                            if (remainingMessages == messageList && remainingPinned == pinnedMessageList) {
                                MessageDeletionResult(messageList, pinnedMessageList, false)
                            } else {
                                MessageDeletionResult(remainingMessages, remainingPinned, true)
                            }
                        }
                        // The flows are written only when at least one message was removed, so
                        // deleting IDs absent from this store leaves both flows untouched.
                        if (!deletionResult.hasDeletedMessages) continue
                        store.messageListFlow.value = deletionResult.messageList
                        store.pinnedMessagesFlow.value = deletionResult.pinnedMessageList
                    }
                    "message_pin" -> {
                        // Unlike most branches, pinning is not limited to HISTORY lists.
                        params ?: continue
                        val groupID = params["groupID"] as? String
                        // When the event names a group, it applies only to the store whose
                        // conversation ID is group_ followed by that ID: groupID 123 matches
                        // group_123, while a non-group conversation yields a null prefix and is
                        // skipped. Events with no or an empty groupID reach every store.
                        if (!groupID.isNullOrEmpty()) {
                            val conversationID = store.conversationId
                            val groupPrefix = if (conversationID.startsWith("group_")) conversationID.removePrefix("group_") else null
                            if (groupID != groupPrefix) continue
                        }
                        val messageID = params["messageID"] as? String ?: continue
                        val isPinned = params["isPinned"] as? Boolean ?: continue
                        // Both messageID and isPinned are required; a missing or mistyped value
                        // skips this observer.
                        store.setMessagePinned(messageID, isPinned, null)
                    }
                    "message_translate" -> {
                        if (store.messageListType != MessageListType.HISTORY || params == null) continue
                        val messageID = params["messageID"] as? String ?: continue
                        val targetLanguage = params["targetLanguage"] as? String ?: continue
                        val translatedTextMap = params["translatedTextMap"] as? Map<String, String> ?: continue
                        store.messageListFlow.update { msgList ->
                            msgList.map { msg ->
                                if (msg.msgID != messageID) {
                                    msg
                                } else {
                                    val existPayload = msg.messagePayload as? TextMessagePayload
                                    // Existing translations are kept and the new map is laid over
                                    // them, so a shared key takes the new text: existing {en: a}
                                    // plus new {en: b, fr: c} gives {en: b, fr: c}.
                                    val mergedMap = (existPayload?.translatedText?.toMutableMap() ?: mutableMapOf()).apply { putAll(translatedTextMap) }
                                    val newPayload = existPayload?.copy(
                                        translateLanguage = targetLanguage,
                                        translatedText = mergedMap
                                    )
                                    val updatedMsg = msg.copy(messagePayload = newPayload)
                                    // Local custom data is written with only the newly received
                                    // map and the target language, not the merged map, and only
                                    // for the message whose ID matches.
                                    store.updateLocalCustomData(updatedMsg, TranslationJsonWriter(translatedTextMap, targetLanguage))
                                    updatedMsg
                                }
                            }
                        }
                    }
                    "message_media_download" -> {
                        val downloadedData = data as? MessageMediaDownloadEventData ?: continue
                        // Media download events carry a typed object rather than a map, so data is
                        // cast directly; an empty message ID is ignored.
                        if (store.messageListType != MessageListType.HISTORY || downloadedData.messageID.isEmpty()) continue
                        // The downloaded payload replaces the message's payload, and download
                        // progress is set to 100 to mark completion.
                        store.messageListFlow.update { msgList ->
                            msgList.map { msg ->
                                if (msg.msgID != downloadedData.messageID) msg
                                else msg.copy(messagePayload = downloadedData.messagePayload, downloadMediaProgress = 100)
                            }
                        }
                    }
                    "message_media_download_progress" -> {
                        val progressData = data as? MessageMediaDownloadProgressEventData ?: continue
                        if (store.messageListType != MessageListType.HISTORY || progressData.messageID.isEmpty()) continue
                        store.messageListFlow.update { list ->
                            val index = list.indexOfFirst { it.msgID == progressData.messageID }
                            // When the message is absent or already shows the reported progress,
                            // the same list instance is returned, so repeated or unknown progress
                            // reports make no copy.
                            if (index == -1 || list[index].downloadMediaProgress == progressData.downloadMediaProgress) {
                                list
                            } else {
                                list.toMutableList().apply {
                                    this[index] = this[index].copy(downloadMediaProgress = progressData.downloadMediaProgress)
                                }
                            }
                        }
                    }
                    "voice_convert_to_text" -> {
                        if (store.messageListType != MessageListType.HISTORY || params == null) continue
                        val msgID = params["messageID"] as? String ?: continue
                        val language = params["language"] as? String ?: continue
                        val asrText = params["asrText"] as? String ?: continue
                        store.messageListFlow.update { msgList ->
                            msgList.map { msg ->
                                if (msg.msgID != msgID) {
                                    msg
                                } else {
                                    val payload = msg.messagePayload as? AudioMessagePayload
                                    val newPayload = payload?.copy(asrLanguage = language, asrText = asrText)
                                    val updatedMessage = msg.copy(messagePayload = newPayload)
                                    // The recognized text and language go into the payload even
                                    // when empty, but local custom data is written only for
                                    // non-empty text.
                                    if (asrText.isNotEmpty()) {
                                        store.updateLocalCustomData(updatedMessage, VoiceToTextPutter(asrText))
                                    }
                                    updatedMessage
                                }
                            }
                        }
                    }
                    "onMessageSendBegin" -> {
                        if (store.messageListType != MessageListType.HISTORY || params == null) continue
                        val conversationID = params["conversationID"] as? String ?: continue
                        val message = params["message"] as? MessageInfo ?: continue
                        // Only the store showing the sending conversation takes the new message.
                        if (conversationID != store.conversationId) continue
                        store.messageListFlow.update { currentList ->
                            val quoteMessageID = message.quoteInfo?.msgID?.takeIf { it.isNotEmpty() }
                            val quotedMessage = quoteMessageID?.let { id -> currentList.firstOrNull { it.msgID == id } }
                            val syncedQuoteMessage = if (quotedMessage != null) {
                                val syncedQuoteInfo = message.quoteInfo?.copy(
                                    status = quotedMessage.status,
                                    sender = quotedMessage.from,
                                    messageType = quotedMessage.messageType,
                                    messagePayload = quotedMessage.messagePayload
                                )
                                message.copy(quoteInfo = syncedQuoteInfo)
                            } else {
                                message
                            }
                            // Any entry with the same message ID is removed before appending, so a
                            // message that begins sending again moves to the end instead of
                            // appearing twice.
                            currentList.filter { it.msgID != message.msgID }.plus(syncedQuoteMessage)
                        }
                    }
                    "onMessageSendSuccess" -> {
                        // params is passed as is, possibly null; the success and failure branches
                        // do no HISTORY or conversation check of their own before calling the
                        // store.
                        store.onMessageStatusChanged(params, MessageStatus.SEND_SUCCESS)
                    }
                    "onMessageSendFailed" -> {
                        store.onMessageStatusChanged(params, MessageStatus.SEND_FAIL)
                    }
                    "onMessageSendProgress" -> {
                        if (store.messageListType != MessageListType.HISTORY || params == null) continue
                        val conversationID = params["conversationID"] as? String ?: continue
                        val messageID = params["messageID"] as? String ?: continue
                        // Progress must arrive as an Int; any other numeric type fails the cast
                        // and the event is skipped for this observer.
                        val progress = params["progress"] as? Int ?: continue
                        if (conversationID == store.conversationId) {
                            store.messageListFlow.update { messageList ->
                                messageList.map { message ->
                                    if (message.msgID == messageID) {
                                        // Upload progress is kept in uploadMediaProgress, separate
                                        // from the downloadMediaProgress set by the download
                                        // branches.
                                        message.copy(uploadMediaProgress = progress)
                                    } else {
                                        message
                                    }
                                }
                            }
                        }
                    }
                    "onConversationHistoryMessageCleared", "onChatHistoryMessageCleared" -> {
                        // Both clear events are handled alike: when the payload's conversationID
                        // equals this store's, the message list and the pinned list are both
                        // emptied. A null params yields null here, which never equals the store's
                        // ID.
                        if (store.messageListType == MessageListType.HISTORY && params?.get("conversationID") == store.conversationId) {
                            store.messageListFlow.value = emptyList()
                            store.pinnedMessagesFlow.value = emptyList()
                        }
                    }
                }
            }
        }
    }

}
