/*
 * Keeps one conversation's message list, paging flags, pinned list and event stream, fed by the IM
 * SDK's history queries and by send, revoke, pin and other events. loadMessages stores the load
 * option and replaces the list; loadOlderMessages and loadNewerMessages reuse that option with a
 * cursor taken from the list's ends. SDK callbacks write into the shared MutableStateFlows, and a
 * channel consumer turns received messages into list appends. Quotes are resolved first against
 * the loaded list, then by background lookups that patch the list afterwards. Invalid input is
 * reported through the handler with code 6017 before any SDK call is made.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.ForwardMessageOption
import io.trtc.tuikit.atomicxcore.api.message.MergedMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageForwardType
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageListState
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption
import io.trtc.tuikit.atomicxcore.api.message.MessageQuoteInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.impl.common.AdvancedMsgListenerProxy
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.MessageConverter
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The conversation ID's prefix picks the SDK target: "c2c_" gives a user ID and "group_" gives a
 * group ID; "group_abc" queries group "abc". Creating an instance registers SDK and dispatcher
 * listeners, and nothing shown here removes them.
 */
internal class MessageListStoreImpl(
    conversationID: String
) : MessageListStore() {

    val conversationId: String = conversationID

    /**
     * SupervisorJob keeps one failed child coroutine, such as a single quote lookup, from
     * cancelling the event consumer or other loads.
     */
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * The loaded history, ordered oldest to newest; the first and last entries with a raw message
     * serve as paging cursors.
     */
    val messageListFlow = MutableStateFlow<List<MessageInfo>>(emptyList())
    /**
     * Set only by a history load, from whether a page came back full; loadMoreMessages refuses to
     * page a direction whose flag is false.
     */
    val hasOlderMessages = MutableStateFlow(false)
    val hasNewerMessages = MutableStateFlow(false)
    val pinnedMessagesFlow = MutableStateFlow<List<MessageInfo>>(emptyList())

    /**
     * Unbounded buffer, so senders never suspend; the coroutine started in init is its only
     * reader.
     */
    val eventChannel = Channel<Any>(Channel.UNLIMITED)
    /**
     * No replay, so a subscriber sees only events emitted after it subscribes; past 64 buffered
     * events, the oldest ones are dropped rather than slowing the emitter.
     */
    val eventSharedFlow = MutableSharedFlow<Any>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val messageEventFlow: SharedFlow<Any> = eventSharedFlow.asSharedFlow()

    override val state = MessageListState(
        messageListFlow.asStateFlow(),
        hasOlderMessages.asStateFlow(),
        hasNewerMessages.asStateFlow(),
        pinnedMessagesFlow.asStateFlow()
    )

    /**
     * Null until the first HISTORY load; loadMoreMessages needs it to be set. A PINNED load does
     * not change it.
     */
    var loadOption: MessageLoadOption? = null
    /**
     * Defaults to HISTORY before any load, so status events are applied to a fresh store.
     */
    val messageListType: MessageListType get() = loadOption?.messageListType ?: MessageListType.HISTORY

    @Volatile
    var advancedMsgListener: AdvancedMessageListener = AdvancedMessageListener(this)
    @Volatile
    var sendProgressListener: MessageListObserver

    init {
        // The SDK is handed this proxy, which wraps the listener as it stood at construction time.
        val listenerProxy = AdvancedMsgListenerProxy(advancedMsgListener)
        // Must be assigned before the addObserver calls below, which register this same instance
        // for every event name.
        sendProgressListener = MessageListObserver(this)

        // The channel's one consumer: a received message joins the list, then goes out as OnReceiveNewMessage.
        scope.launch {
            for (event in eventChannel) {
                if (event is MessageInfo) ReceiveNewMessageLambda(this@MessageListStoreImpl, event)() else eventSharedFlow.emit(event)
            }
        }

        MessageEventDispatcher.addObserver("onMessageSendBegin", sendProgressListener)
        MessageEventDispatcher.addObserver("onMessageSendProgress", sendProgressListener)
        MessageEventDispatcher.addObserver("onMessageSendSuccess", sendProgressListener)
        MessageEventDispatcher.addObserver("onMessageSendFailed", sendProgressListener)
        MessageEventDispatcher.addObserver("message_delete", sendProgressListener)
        MessageEventDispatcher.addObserver("message_revoke", sendProgressListener)
        MessageEventDispatcher.addObserver("onChatHistoryMessageCleared", sendProgressListener)
        MessageEventDispatcher.addObserver("message_pin", sendProgressListener)
        MessageEventDispatcher.addObserver("message_translate", sendProgressListener)
        MessageEventDispatcher.addObserver("voice_convert_to_text", sendProgressListener)
        MessageEventDispatcher.addObserver("message_media_download", sendProgressListener)
        MessageEventDispatcher.addObserver("message_media_download_progress", sendProgressListener)
        MessageEventDispatcher.addObserver("onConversationHistoryMessageCleared", sendProgressListener)

        V2TIMManager.getMessageManager().addAdvancedMsgListener(listenerProxy)
    }

    /**
     * Reports a metric first, then branches on the list type; a null option falls back to
     * MessageLoadOption() defaults. Any other list type returns without calling the handler.
     */
    override fun loadMessages(option: MessageLoadOption?, handler: CompletionHandler?) {
        DataReport.reportAtomicMetrics(AtomicMetrics.MESSAGE_LIST)
        val resolvedOption = option ?: MessageLoadOption()
        when (resolvedOption.messageListType) {
            MessageListType.HISTORY -> {
                // Stored before the fetch, so later paging calls reuse this option's type filter
                // and page size.
                loadOption = resolvedOption
                // Both flags are cleared until the fetch result sets them, so a paging call made
                // during the initial load fails fast.
                hasOlderMessages.value = false
                hasNewerMessages.value = false
                fetchHistory(resolvedOption, append = false, handler = handler)
            }
            MessageListType.PINNED -> {
                // Cleared right away, so the old pinned list is not shown while the request is in
                // flight or after it fails.
                pinnedMessagesFlow.value = emptyList()
                // A C2C ID such as "c2c_x" gives null here and fails with 6017 without calling the
                // SDK.
                val groupID = conversationId.takeIf { it.startsWith("group_") }?.removePrefix("group_")
                if (groupID.isNullOrEmpty()) {
                    handler?.onFailure(6017, "Only group conversations support pinned message list")
                    return
                }
                V2TIMManager.getMessageManager().getPinnedGroupMessageList(groupID, PinnedCallback(this, handler))
            }
            else -> Unit
        }
    }

    override fun loadOlderMessages(handler: CompletionHandler?) {
        loadMoreMessages(direction = MessageLoadDirection.OLDER, handler = handler)
    }

    override fun loadNewerMessages(handler: CompletionHandler?) {
        loadMoreMessages(direction = MessageLoadDirection.NEWER, handler = handler)
    }

    /**
     * All or nothing: if any entry lacks a raw message, the whole call fails and no receipts are
     * sent.
     */
    override fun sendMessageReadReceipts(messageList: List<MessageInfo>, handler: CompletionHandler?) {
        if (messageList.isEmpty()) {
            handler?.onFailure(6017, "messageList cannot be empty")
            return
        }
        val rawMessages = messageList.mapNotNull { it.rawMessage }
        if (rawMessages.size != messageList.size) {
            handler?.onFailure(6017, "MessageInfo.rawMessage cannot be null")
            return
        }
        V2TIMManager.getMessageManager().sendMessageReadReceipts(
            rawMessages,
            ReadReceiptCallback(handler)
        )
    }

    /**
     * The checks run per item inside the loop, so the first invalid entry fails the whole call
     * before the SDK deletes anything.
     */
    override fun deleteMessages(messageList: List<MessageInfo>, handler: CompletionHandler?) {
        if (messageList.isEmpty()) {
            handler?.onFailure(6017, "messageList cannot be empty")
            return
        }
        val messages = ArrayList<V2TIMMessage>(messageList.size)
        // The IDs go to the callback, which uses them to find the deleted messages locally.
        val msgIds = ArrayList<String>(messageList.size)
        messageList.forEach {
            val message = it.rawMessage
            if (message == null) {
                handler?.onFailure(6017, "MessageInfo.rawMessage cannot be null")
                return
            }
            if (it.msgID.isEmpty()) {
                handler?.onFailure(6017, "MessageInfo.msgID cannot be empty")
                return
            }
            messages.add(message)
            msgIds.add(it.msgID)
        }
        V2TIMManager.getMessageManager().deleteMessages(
            messages,
            DeleteMessageListCallback(msgIds, handler)
        )
    }

    /**
     * Validates every message first: it needs a raw message, a SEND_SUCCESS status, and a type
     * other than TIPS or UNKNOWN. MERGED then sends one combined message, while other types send
     * one copy of each message.
     */
    override fun forwardMessages(
        messageList: List<MessageInfo>,
        option: ForwardMessageOption,
        conversationID: String,
        handler: CompletionHandler?
    ) {
        if (messageList.isEmpty()) {
            handler?.onFailure(6017, "messageList cannot be empty")
            return
        }
        if (conversationID.isEmpty()) {
            handler?.onFailure(6017, "conversationID cannot be empty")
            return
        }
        messageList.forEach {
            if (it.rawMessage == null) {
                handler?.onFailure(6017, "MessageInfo.rawMessage cannot be null")
                return
            }
            if (it.status != MessageStatus.SEND_SUCCESS) {
                handler?.onFailure(6017, "Only successfully sent messages can be forwarded")
                return
            }
            if (it.messageType == MessageType.TIPS || it.messageType == MessageType.UNKNOWN) {
                handler?.onFailure(6017, "Tips messages and unknown messages cannot be forwarded")
                return
            }
        }
        if (option.forwardType == MessageForwardType.MERGED) {
            // The merged path takes at most 300 messages; 301 fails before any merger message is
            // built.
            if (messageList.size > 300) {
                handler?.onFailure(6017, "messageList count cannot exceed 300 when forwardType is MERGED")
                return
            }
            val mergeOption = option.mergedForwardInfo
            if (mergeOption == null || mergeOption.title.isEmpty()) {
                handler?.onFailure(6017, "mergedForwardInfo and mergedForwardInfo.title cannot be empty when forwardType is MERGED")
                return
            }
            // Every entry was checked non-null above, so mapNotNull keeps all of them in their
            // original order.
            val rawList = messageList.mapNotNull { it.rawMessage }
            val merged = V2TIMManager.getMessageManager().createMergerMessage(
                rawList,
                mergeOption.title,
                mergeOption.abstractList,
                mergeOption.compatibleText
            )
            if (merged == null) {
                handler?.onFailure(6017, "Failed to create merger message")
                return
            }
            val mergedInfo = MessageInfo(
                msgID = merged.msgID,
                messageType = MessageType.MERGED,
                messagePayload = MergedMessagePayload(mergeOption.title, mergeOption.abstractList),
                needReadReceipt = option.sendMessageOption?.needReadReceipt ?: false,
                isExtensionEnabled = option.sendMessageOption?.isExtensionEnabled ?: false,
                offlinePushInfo = option.sendMessageOption?.offlinePushInfo,
                rawMessage = merged
            )
            // Sends through an input bound to the target conversation, not to this store's
            // conversation, and passes the caller's handler straight on.
            val messageInput = MessageInputImpl(conversationID)
            messageInput.sendPreparedMessage(mergedInfo, false, null, handler)
            return
        }
        // One Deferred per forwarded message; the completion coroutine below waits for all of
        // them.
        val scriptBlocks = mutableListOf<Deferred<Unit>>()
        messageList.forEachIndexed { index, message ->
            val raw = message.rawMessage ?: return@forEachIndexed
            val forwarded = V2TIMManager.getMessageManager().createForwardMessage(raw)
            if (forwarded == null) {
                handler?.onFailure(6017, "Failed to create forward message")
                return
            }
            // Keeps the source message's type, payload and send flags, but takes the new msgID and
            // raw message from the forwarded copy.
            val forwardedMessage = MessageInfo(
                msgID = forwarded.msgID,
                messageType = message.messageType,
                messagePayload = message.messagePayload,
                needReadReceipt = message.needReadReceipt,
                isExtensionEnabled = message.isExtensionEnabled,
                offlinePushInfo = message.offlinePushInfo,
                rawMessage = forwarded
            )
            // Staggers the sends so they start in list order: index 0 sends at once, and index 3
            // waits 300 ms.
            val sendDelay = index * 100L
            scriptBlocks.add(
                scope.async {
                    delay(sendDelay)
                    sendMessageAwait(
                        forwardedMessage,
                        conversationID
                    )
                }
            )
        }
        scope.launch {
            // awaitAll rethrows the first failure among the sends, and onSuccess runs only if
            // every send completed.
            scriptBlocks.awaitAll()
            handler?.onSuccess()
        }
    }

    /**
     * Turns the callback-based sendPreparedMessage into a suspend call; SendContinuationHandler
     * resumes cont when the send finishes.
     */
    suspend fun sendMessageAwait(messageInfo: MessageInfo, conversationID: String) {
        suspendCancellableCoroutine<Unit> { cont ->
            val input = MessageInputImpl(conversationID)
            input.sendPreparedMessage(messageInfo, false, null, SendContinuationHandler(cont))
        }
    }

    /**
     * Builds a paging option from the stored loadOption with the given direction and a cursor
     * taken from the current list. Each check fails with 6017 without fetching.
     */
    fun loadMoreMessages(direction: MessageLoadDirection, handler: CompletionHandler?) {
        val base = loadOption
        if (base == null) {
            handler?.onFailure(6017, "Please call loadMessages first")
            return
        }
        var resolvedOption = base.copy(direction = direction)
        when (direction) {
            MessageLoadDirection.OLDER -> {
                if (!hasOlderMessages.value) {
                    handler?.onFailure(6017, "No more older message")
                    return
                }
                // The oldest entry that has a raw message becomes the cursor; entries without one
                // are skipped.
                val cursor = messageListFlow.value.firstOrNull { it.rawMessage != null }
                if (cursor == null) {
                    handler?.onFailure(6017, "No more older message")
                    return
                }
                resolvedOption = resolvedOption.copy(cursor = cursor)
            }
            MessageLoadDirection.NEWER -> {
                if (!hasNewerMessages.value) {
                    handler?.onFailure(6017, "No more newer message")
                    return
                }
                // The newest entry that has a raw message becomes the cursor for a NEWER page.
                val cursor = messageListFlow.value.lastOrNull { it.rawMessage != null }
                if (cursor == null) {
                    handler?.onFailure(6017, "No more newer message")
                    return
                }
                resolvedOption = resolvedOption.copy(cursor = cursor)
            }
            else -> Unit
        }
        // Paging passes append = true, while the initial load in loadMessages passes false.
        fetchHistory(resolvedOption, append = true, handler = handler)
    }

    /**
     * BOTH fetches both sides of the cursor in a coroutine and replaces the list. Any other
     * direction makes a single callback-based request, and HistoryCallback applies its result
     * using the append flag.
     */
    fun fetchHistory(
        option: MessageLoadOption,
        append: Boolean,
        handler: CompletionHandler?
    ) {
        if (option.direction == MessageLoadDirection.BOTH) {
            // Loads both directions around the cursor and replaces the list.
            scope.launch {
                val typeCodes = messageTypeCodes(option)
                // The two fetches run one after another, and a thrown failure ends the coroutine
                // before the list or the handler are touched.
                val olderMessages = fetchHistoryMessages(buildGetOption(option, typeCodes, MessageLoadDirection.OLDER))
                val newerMessages = fetchHistoryMessages(buildGetOption(option, typeCodes, MessageLoadDirection.NEWER))
                // Older results are reversed so the merged list runs oldest to newest around the
                // cursor.
                val messages = toMessageInfoList(olderMessages.reversed() + newerMessages)
                // Called before the list is replaced, so quotes pointing at the old list or at
                // this batch are resolved in place; the rest go to fetchQuotedMessages.
                val unresolved = attachQuoteInfos(messages)
                messageListFlow.value = messages
                // A full page means more may exist: with pageCount 20, 20 older results set the
                // flag, and 12 clear it.
                hasOlderMessages.value = olderMessages.size >= option.pageCount
                hasNewerMessages.value = newerMessages.size >= option.pageCount
                fetchQuotedMessages(unresolved)
                fetchReadReceiptsAndExtensions(messages)
                // Called once the list is set; the quote, receipt, extension and reaction lookups
                // started just above finish later and update the list on their own.
                handler?.onSuccess()
            }
            return
        }
        val messageTypeList = messageTypeCodes(option)
        // The cursor's timestamp is used only when the cursor has no usable msgID, as the time
        // start for the query.
        val timeBegin = option.cursor?.timestamp?.toLong()
        val rawCursor = option.cursor?.rawMessage
        val hasMsgId = rawCursor?.msgID?.isNotEmpty() == true
        // The sequence is used only when there is no msgID; otherwise lastMsgSeq becomes -1.
        val cursorSequence = if (hasMsgId) null else option.cursor?.sequence
        // A type filter forces a local query, while an empty filter queries the cloud; the
        // direction picks NEWER, with OLDER for everything else.
        val getType = if (option.direction == MessageLoadDirection.NEWER) {
            if (messageTypeList.isNotEmpty()) {
                V2TIMMessageListGetOption.V2TIM_GET_LOCAL_NEWER_MSG
            } else {
                V2TIMMessageListGetOption.V2TIM_GET_CLOUD_NEWER_MSG
            }
        } else {
            if (messageTypeList.isNotEmpty()) {
                V2TIMMessageListGetOption.V2TIM_GET_LOCAL_OLDER_MSG
            } else {
                V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG
            }
        }
        val baseOption = V2TIMMessageListGetOption().apply {
            // Only one of userID and groupID is non-null for a prefixed ID; an ID with neither
            // prefix leaves both null.
            userID = conversationId.takeIf { it.startsWith("c2c_") }?.removePrefix("c2c_")
            groupID = conversationId.takeIf { it.startsWith("group_") }?.removePrefix("group_")
            this.count = option.pageCount
            this.lastMsg = if (hasMsgId) rawCursor else null
            this.lastMsgSeq = cursorSequence ?: -1L
            if (!hasMsgId) {
                timeBegin?.let { this.getTimeBegin = it }
            }
            this.messageTypeList = messageTypeList
            this.getType = getType
        }
        V2TIMManager.getMessageManager().getHistoryMessageList(
            baseOption,
            HistoryCallback(option, this, handler, append)
        )
    }

    /**
     * Builds the same SDK option as the non-BOTH path of fetchHistory, but for an explicit
     * direction, so a BOTH load can query each side with one cursor.
     */
    fun buildGetOption(
        option: MessageLoadOption,
        messageTypeList: ArrayList<Int>,
        direction: MessageLoadDirection
    ): V2TIMMessageListGetOption {
        val rawCursor = option.cursor?.rawMessage
        val hasMsgId = rawCursor?.msgID?.isNotEmpty() == true
        val getOption = V2TIMMessageListGetOption()
        getOption.setUserID(conversationId.takeIf { it.startsWith("c2c_") }?.removePrefix("c2c_"))
        getOption.setGroupID(conversationId.takeIf { it.startsWith("group_") }?.removePrefix("group_"))
        getOption.setCount(option.pageCount)
        getOption.setLastMsg(if (hasMsgId) rawCursor else null)
        getOption.setLastMsgSeq((if (hasMsgId) null else option.cursor?.sequence) ?: -1L)
        if (!hasMsgId) {
            option.cursor?.timestamp?.let { getOption.setGetTimeBegin(it.toLong()) }
        }
        getOption.setMessageTypeList(messageTypeList)
        val getType = if (direction == MessageLoadDirection.NEWER) {
            if (messageTypeList.isNotEmpty()) {
                V2TIMMessageListGetOption.V2TIM_GET_LOCAL_NEWER_MSG
            } else {
                V2TIMMessageListGetOption.V2TIM_GET_CLOUD_NEWER_MSG
            }
        } else {
            if (messageTypeList.isNotEmpty()) {
                V2TIMMessageListGetOption.V2TIM_GET_LOCAL_OLDER_MSG
            } else {
                V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG
            }
        }
        getOption.setGetType(getType)
        return getOption
    }

    /**
     * Maps the option's message types to SDK element codes; types with no mapping are dropped. An
     * empty result means no filter, which makes the fetch use a cloud query.
     */
    fun messageTypeCodes(option: MessageLoadOption): ArrayList<Int> {
        val types = arrayListOf<Int>()
        option.messageTypeList.forEach { type ->
            val code = when (type) {
                MessageType.TEXT -> V2TIMMessage.V2TIM_ELEM_TYPE_TEXT
                MessageType.IMAGE -> V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE
                MessageType.VIDEO -> V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO
                MessageType.AUDIO -> V2TIMMessage.V2TIM_ELEM_TYPE_SOUND
                MessageType.FILE -> V2TIMMessage.V2TIM_ELEM_TYPE_FILE
                MessageType.FACE -> V2TIMMessage.V2TIM_ELEM_TYPE_FACE
                MessageType.TIPS -> V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS
                MessageType.CUSTOM -> V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM
                MessageType.MERGED -> V2TIMMessage.V2TIM_ELEM_TYPE_MERGER
                MessageType.STREAM -> 11
                else -> null
            }
            if (code != null) {
                types.add(code)
            }
        }
        return types
    }

    /**
     * Requests extra data for freshly loaded messages, and each callback merges its results into
     * the list. Receipts are requested only for messages that need them, extensions one message at
     * a time, and reactions for every message with a raw message.
     */
    fun fetchReadReceiptsAndExtensions(messages: List<MessageInfo>) {
        val readReceiptTargets = messages.filter { it.needReadReceipt && it.rawMessage != null }
        val extensionTargets = messages.filter { it.isExtensionEnabled && it.rawMessage != null }
        val reactionTargets = messages.filter { it.rawMessage != null }

        if (readReceiptTargets.isNotEmpty()) {
            val rawMessages = readReceiptTargets.mapNotNull { it.rawMessage }
            if (rawMessages.isNotEmpty()) {
                V2TIMManager.getMessageManager().getMessageReadReceipts(
                    rawMessages,
                    ReceiptsFetchCallback(this)
                )
            }
        }

        if (extensionTargets.isNotEmpty()) {
            extensionTargets.forEach { info ->
                val raw = info.rawMessage ?: return@forEach
                V2TIMManager.getMessageManager().getMessageExtensions(
                    raw,
                    ExtensionsFetchCallback(this, info)
                )
            }
        }

        if (reactionTargets.isNotEmpty()) {
            val rawMessages = reactionTargets.mapNotNull { it.rawMessage }
            if (rawMessages.isNotEmpty()) {
                V2TIMManager.getMessageManager().getMessageReactions(
                    rawMessages,
                    10,
                    ReactionsFetchCallback(this)
                )
            }
        }
    }

    /**
     * Suspends until HistoryContinuationCallback resumes cont; callers wrap it in runCatching to
     * turn SDK failures into an empty result.
     */
    suspend fun fetchHistoryMessages(option: V2TIMMessageListGetOption): List<V2TIMMessage> =
        suspendCancellableCoroutine { cont ->
            V2TIMManager.getMessageManager().getHistoryMessageList(
                option,
                HistoryContinuationCallback(cont)
            )
        }

    /**
     * Resolves quotes against messages already held: the current list plus the new batch, where a
     * new entry replaces an old one with the same msgID. It changes quoteInfo on the passed
     * objects in place and returns the messages whose quoted message was not found.
     */
    fun attachQuoteInfos(messages: List<MessageInfo>): List<MessageInfo> {
        val quotedTargets = messages.filter { it.quoteInfo != null && it.quoteInfo?.msgID?.isNotEmpty() == true }
        // Returns an empty list, so fetchQuotedMessages has nothing to look up.
        if (quotedTargets.isEmpty()) return emptyList()

        val messageMap = HashMap<String, MessageInfo>()
        messageListFlow.value.forEach { messageMap[it.msgID] = it }
        messages.forEach { messageMap[it.msgID] = it }

        val unresolved = mutableListOf<MessageInfo>()
        quotedTargets.forEach { message ->
            val quoteInfo = message.quoteInfo ?: return@forEach
            val quoted = messageMap[quoteInfo.msgID]
            if (quoted == null) {
                unresolved.add(message)
                return@forEach
            }
            val baseQuoteInfo = quoteInfo.copy(
                status = quoted.status,
                sender = quoted.from,
                messageType = quoted.messageType,
                messagePayload = quoted.messagePayload
            )
            // A loaded quote that is revoked or deleted is only replaced by another revoked or deleted one.
            val shouldKeepCurrent = quoteInfo.messagePayload != null &&
                (quoteInfo.status == MessageStatus.REVOKED || quoteInfo.status == MessageStatus.DELETED) &&
                (baseQuoteInfo.status != MessageStatus.REVOKED && baseQuoteInfo.status != MessageStatus.DELETED)
            // Example: a held quote marked DELETED with a payload stays as it is when the found
            // message reads SEND_SUCCESS, but a REVOKED found message replaces it.
            val resolvedQuoteInfo = if (shouldKeepCurrent) quoteInfo else baseQuoteInfo
            message.quoteInfo = resolvedQuoteInfo
        }
        return unresolved
    }

    /**
     * Applies the same keep-revoked-or-deleted rule as attachQuoteInfos to a remotely fetched
     * quote, without the payload check, and returns a copy instead of changing messageInfo.
     */
    fun withResolvedQuote(messageInfo: MessageInfo, quoteInfo: MessageQuoteInfo): MessageInfo {
        val currentQuoteInfo = messageInfo.quoteInfo
        val shouldKeepCurrent = currentQuoteInfo != null &&
            (currentQuoteInfo.status == MessageStatus.REVOKED || currentQuoteInfo.status == MessageStatus.DELETED) &&
            (quoteInfo.status != MessageStatus.REVOKED && quoteInfo.status != MessageStatus.DELETED)
        val resolvedQuoteInfo = if (shouldKeepCurrent) currentQuoteInfo else quoteInfo
        return messageInfo.copy(quoteInfo = resolvedQuoteInfo)
    }

    /**
     * Looks up a quoted group message by its sequence and returns it only if its msgID matches the
     * quote's. Sequences of zero or below return null without a query.
     */
    suspend fun findGroupMessageBySequence(
        groupID: String,
        quoteInfo: MessageQuoteInfo
    ): V2TIMMessage? {
        if (quoteInfo.sequence <= 0L) return null
        val getOption = V2TIMMessageListGetOption()
        getOption.setGroupID(groupID)
        getOption.setCount(1)
        getOption.setGetType(V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG)
        getOption.setMessageSeqList(listOf(quoteInfo.sequence))
        // Cancellation is rethrown so the calling coroutine still stops; any other failure becomes
        // an empty list and so a null result.
        val result = runCatching { fetchHistoryMessages(getOption) }.onFailure { if (it is CancellationException) throw it }
        return result.getOrElse { emptyList() }
            .firstOrNull { it.msgID == quoteInfo.msgID }
    }

    /**
     * Queries the user's cloud history starting at the quote's timestamp with a time period of 1,
     * then keeps only a message whose msgID matches the quote's.
     */
    suspend fun findMessageByTimestamp(
        userID: String,
        quoteInfo: MessageQuoteInfo,
        count: Int
    ): V2TIMMessage? {
        val getOption = V2TIMMessageListGetOption()
        getOption.setUserID(userID)
        getOption.setCount(count)
        getOption.setGetType(V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG)
        getOption.setGetTimeBegin(quoteInfo.timestamp)
        getOption.setGetTimePeriod(1L)
        val result = runCatching { fetchHistoryMessages(getOption) }.onFailure { if (it is CancellationException) throw it }
        return result.getOrElse { emptyList() }
            .firstOrNull { it.msgID == quoteInfo.msgID }
    }

    suspend fun resolveQuotedMessage(
        userID: String,
        quoteInfo: MessageQuoteInfo
    ): V2TIMMessage? {
        // A quote without a positive timestamp cannot be searched for; otherwise a one-message
        // query runs first, and a five-message query runs only if it finds nothing.
        if (quoteInfo.timestamp <= 0L) return null
        return findMessageByTimestamp(userID, quoteInfo, 1)
            ?: findMessageByTimestamp(userID, quoteInfo, 5)
    }

    fun toMessageInfoList(messages: List<V2TIMMessage>): ArrayList<MessageInfo> {
        val result = ArrayList<MessageInfo>(messages.size)
        messages.forEach { message ->
            result.add(MessageConverter.toMessageInfo(message))
        }
        return result
    }

    /**
     * Appends one message, as the channel consumer path does for received messages; quotes are
     * resolved against the list before the append, and unresolved ones are fetched afterwards.
     */
    suspend fun insertMessageSuspend(messageInfo: MessageInfo) {
        val unresolved = attachQuoteInfos(listOf(messageInfo))
        // The append runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            messageListFlow.update { it + messageInfo }
        }
        fetchQuotedMessages(unresolved)
    }

    /**
     * Runs one background coroutine that resolves each quote in turn: groups by sequence, C2C by
     * timestamp. Quotes that are not found are skipped, and each found one is patched into the
     * list by msgID.
     */
    fun fetchQuotedMessages(messages: List<MessageInfo>) {
        if (messages.isEmpty()) {
            return
        }
        scope.launch {
            val userID = conversationId.takeIf { it.startsWith("c2c_") }?.removePrefix("c2c_")
            val groupID = conversationId.takeIf { it.startsWith("group_") }?.removePrefix("group_")
            messages.forEach { message ->
                val quoteInfo = message.quoteInfo ?: return@forEach
                val quotedRaw = when {
                    groupID != null -> findGroupMessageBySequence(groupID, quoteInfo)
                    userID != null -> resolveQuotedMessage(userID, quoteInfo)
                    else -> null
                } ?: return@forEach
                val quoted = MessageConverter.toMessageInfo(quotedRaw)
                val resolvedQuoteInfo = quoteInfo.copy(
                    status = quoted.status,
                    sender = quoted.from,
                    messageType = quoted.messageType,
                    messagePayload = quoted.messagePayload
                )
                // Matching by msgID against the list as it is now keeps the patch correct even if
                // the list was replaced or reordered during the lookup.
                messageListFlow.update { list ->
                    list.map { if (it.msgID == message.msgID) withResolvedQuote(it, resolvedQuoteInfo) else it }
                }
            }
        }
    }

    /**
     * Marks one message as revoked and sets who revoked it: operateUser when given, else the raw
     * message's revoker if it has a userID, else the raw sender's profile. A message already
     * REVOKED is left unchanged.
     */
    fun markMessageRevoked(messageID: String, operateUser: UserProfile?, reason: String?) {
        messageListFlow.update { messages ->
            val updated = messages.map { message ->
                if (message.msgID == messageID && message.status != MessageStatus.REVOKED) {
                    val revoked = message.copy(status = MessageStatus.REVOKED)
                    if (operateUser != null) {
                        revoked.revokerInfo = operateUser
                        revoked.revokeReason = reason
                    } else {
                        val raw = message.rawMessage
                        if (raw != null) {
                            val revoker = if (!raw.revokerInfo?.userID.isNullOrEmpty()) raw.revokerInfo else null
                            revoked.revokerInfo = if (revoker != null) {
                                MessageConverter.toUserProfile(revoker)
                            } else {
                                UserProfile(raw.sender.orEmpty(), raw.nickName, raw.faceUrl)
                            }
                            revoked.revokeReason = reason
                        }
                    }
                    revoked
                } else {
                    message
                }
            }
            // Quotes of the revoked message elsewhere in the list are also marked REVOKED, so
            // their previews match it.
            val revokedIDs = setOf(messageID)
            if (revokedIDs.isNotEmpty()) {
                updated.map { message ->
                    val quoteInfo = message.quoteInfo ?: return@map message
                    if (quoteInfo.msgID in revokedIDs && quoteInfo.status != MessageStatus.REVOKED) {
                        message.copy(quoteInfo = quoteInfo.copy(status = MessageStatus.REVOKED))
                    } else {
                        message
                    }
                }
            } else {
                updated
            }
        }
    }

    /**
     * Updates the message's flag in the loaded list, then adds it to or removes it from the pinned
     * list. The pinned entry comes from the updated list entry, else the existing pinned entry,
     * else the SDK message passed in.
     */
    fun setMessagePinned(messageID: String, isPinned: Boolean, pinnedMessage: V2TIMMessage?) {
        var resolvedPinned: MessageInfo? = null
        messageListFlow.update { messages ->
            messages.map { message ->
                if (message.msgID == messageID) {
                    message.copy(isPinned = isPinned).also { resolvedPinned = it }
                } else {
                    message
                }
            }
        }
        pinnedMessagesFlow.update { current ->
            if (isPinned) {
                val source = resolvedPinned
                    ?: current.firstOrNull { it.msgID == messageID }?.copy(isPinned = true)
                    ?: pinnedMessage?.let { MessageConverter.toMessageInfo(it).copy(isPinned = true) }
                    ?: return@update current
                // The old entry is removed first, so re-pinning moves the message to the end
                // instead of listing it twice.
                current.filterNot { it.msgID == messageID } + source
            } else {
                current.filterNot { it.msgID == messageID }
            }
        }
    }

    /**
     * Applies a dispatcher event's status to one message of this conversation; events for other
     * conversations, or for a store whose list type is not HISTORY, are ignored. A missing
     * conversationID or messageID drops the event too.
     */
    fun onMessageStatusChanged(data: Map<String, Any?>?, status: MessageStatus) {
        if (messageListType != MessageListType.HISTORY) return
        data ?: return
        val conversationId = data["conversationID"] as? String ?: return
        val messageId = data["messageID"] as? String ?: return
        if (conversationId != this.conversationId) return
        val updatedMessage = data["message"] as? MessageInfo
        messageListFlow.update { messages ->
            messages.map { message ->
                if (message.msgID != messageId) return@map message
                // A quote whose payload is already loaded is kept over the one in the event, which
                // may not have its payload yet.
                val preferredQuoteInfo = message.quoteInfo?.takeIf { it.messagePayload != null } ?: updatedMessage?.quoteInfo
                val base = if (updatedMessage != null) {
                    // The event's message replaces the entry, but read receipts, extensions and
                    // reactions already fetched for it are carried over.
                    updatedMessage.copy(
                        quoteInfo = preferredQuoteInfo,
                        readReceiptInfo = message.readReceiptInfo,
                        extensionList = message.extensionList,
                        reactionList = message.reactionList
                    )
                } else {
                    message.copy(status = status)
                }
                val quoteInfo = base.quoteInfo ?: return@map base
                // If the quoted message is in the list, its current status, sender, type and
                // payload refresh the quote; otherwise the quote stays as it is.
                val latestQuoted = quoteInfo.msgID.takeIf { it.isNotEmpty() }?.let { msgId ->
                    messages.firstOrNull { it.msgID == msgId }
                } ?: return@map base
                base.copy(
                    quoteInfo = quoteInfo.copy(
                        status = latestQuoted.status,
                        sender = latestQuoted.from,
                        messageType = latestQuoted.messageType,
                        messagePayload = latestQuoted.messagePayload
                    )
                )
            }
        }
    }

    /**
     * Reads the raw message's local custom data as JSON, lets update change it, and writes it
     * back. Missing or unparsable data starts from an empty object, and a message without a raw
     * message is left untouched.
     */
    fun updateLocalCustomData(messageInfo: MessageInfo, update: (JSONObject) -> Unit) {
        val message = messageInfo.rawMessage ?: return
        // Any exception from update or from writing the data back is caught and dropped, so the
        // stored data keeps its earlier value.
        try {
            val raw = message.localCustomData
            val json = if (raw.isNullOrEmpty()) {
                JSONObject()
            } else {
                runCatching { JSONObject(raw) }.getOrElse { JSONObject() }
            }
            update(json)
            message.localCustomData = json.toString()
        } catch (e: Exception) {
        }
    }
}
