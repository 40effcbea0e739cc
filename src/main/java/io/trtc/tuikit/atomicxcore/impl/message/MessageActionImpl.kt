/*
 * Implements the per-message action store: each instance wraps one MessageInfo and turns user
 * actions on it (reacting, revoking, pinning, deleting, translating, voice-to-text, paging read
 * receipts, downloading media) into IM SDK calls on its raw V2TIMMessage. Most methods first check
 * their arguments and the raw message, failing with code 6017 before any SDK call is made. Results
 * reach callers in two ways: paged member and reaction-user lists are written into
 * MutableStateFlows exposed read-only through state, while one-off results (transcripts,
 * translations, revokes, pins, downloaded paths and progress) are broadcast through
 * MessageEventDispatcher. Paging depends on call order: loadReadMembers, loadUnreadMembers and
 * loadReactionUsers reset a list and store the cursor and page size that loadMoreMembers and
 * loadMoreReactionUsers then reuse. The suspend helpers fillQuoteInfos and loadReactions work on
 * batches of other MessageInfo objects and mutate them in place.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageExtension
import com.tencent.imsdk.v2.V2TIMMessageExtensionResult
import com.tencent.imsdk.v2.V2TIMMessageReactionResult
import com.tencent.imsdk.v2.V2TIMMessageReactionUserResult
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationType
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.AudioMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.FileMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.ImageMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MediaQuality
import io.trtc.tuikit.atomicxcore.api.message.MergedMessageListCompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageActionState
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageReaction
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.message.VideoMessagePayload
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.MessageConverter
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.json.JSONObject

/**
 * Bound to a single MessageInfo for its whole life; every action reads msgID, rawMessage,
 * messageType or messagePayload from it at call time, so a later change to that object is seen by
 * later calls.
 */
internal class MessageActionImpl(
    private val messageInfo: MessageInfo,
) : MessageActionStore() {
    /**
     * Coroutine scope on the Default dispatcher; the SupervisorJob means one failing child
     * coroutine does not cancel its siblings or the scope itself.
     */
    @JvmField internal val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Flipped once by reportMetricsOnce so the MESSAGE_ACTION metric is reported at most once per
     * instance, however many actions are invoked.
     */
    private var metricsReported = false

    /**
     * Called at the top of most public actions; the flag is set before reporting, so the metric is
     * sent on the first such call and later calls return immediately.
     */
    private fun reportMetricsOnce() {
        if (metricsReported) return
        metricsReported = true
        DataReport.reportAtomicMetrics(AtomicMetrics.MESSAGE_ACTION)
    }

    /**
     * Assigned in init from read-only views of the private flows, so outside code can observe the
     * lists but only this class writes them.
     */
    override val state: MessageActionState

    /**
     * Each list has a paired hasMore flag that starts true, so the first loadMore call is allowed
     * to go to the SDK before any page has been fetched.
     */
    private val _readMembers = MutableStateFlow<List<UserProfile>>(emptyList())
    private val _hasMoreReadMembers = MutableStateFlow(true)
    private val _unreadMembers = MutableStateFlow<List<UserProfile>>(emptyList())
    private val _hasMoreUnreadMembers = MutableStateFlow(true)
    private val _reactionUsers = MutableStateFlow<List<UserProfile>>(emptyList())
    private val _hasMoreReactionUsers = MutableStateFlow(true)
    /**
     * Internal accessors return the mutable flows themselves rather than the read-only views held
     * in state, so internal code can write to them directly.
     */
    internal val readMembers get() = _readMembers
    internal val hasMoreReadMembers get() = _hasMoreReadMembers
    internal val unreadMembers get() = _unreadMembers
    internal val hasMoreUnreadMembers get() = _hasMoreUnreadMembers
    internal val reactionUsers get() = _reactionUsers
    internal val hasMoreReactionUsers get() = _hasMoreReactionUsers

    /**
     * Read-receipt results hold group member info while reaction-user results hold plain user
     * info; these two overloads let the paging callbacks call expandUserProfile on either.
     */
    private fun expandUserProfile(user: V2TIMUserInfo): UserProfile = MessageConverter.toUserProfile(user)

    /**
     * A null member userID becomes an empty string because UserProfile needs a non-null ID;
     * nickname and avatar stay nullable.
     */
    private fun expandUserProfile(member: V2TIMGroupMemberInfo): UserProfile =
        UserProfile(userID = member.userID ?: "", nickname = member.nickName, avatarURL = member.faceUrl)

    /**
     * Cursor returned by the last read-member page; loadReadMembers resets the request to 0 and
     * loadMoreMembers sends this value to fetch the following page.
     */
    internal var readMemberSeq = 0L
    /**
     * Same cursor role as readMemberSeq, but for the unread filter.
     */
    internal var unreadMemberSeq = 0L
    /**
     * Empty until loadReadMembers' counterpart loadReactionUsers succeeds its checks;
     * loadMoreReactionUsers refuses to run while it is still empty.
     */
    private var currentReactionID = ""
    /**
     * Cursor for reaction users, taken from each result's nextSeq and passed back on the next
     * loadMoreReactionUsers call.
     */
    internal var reactionUserSeq = 0
    /**
     * Page sizes stored by the initial load calls and reused by the loadMore calls, so all pages
     * of one list share the size chosen first. They stay 0 until the matching initial load has
     * run.
     */
    private var readMemberCount = 0
    private var unreadMemberCount = 0
    private var reactionUserCount = 0

    /**
     * Wires the state object to asStateFlow views so collectors see every later assignment to the
     * private flows.
     */
    init {
        state =
            MessageActionState(
                readMemberList = _readMembers.asStateFlow(),
                hasMoreReadMembers = _hasMoreReadMembers.asStateFlow(),
                unreadMemberList = _unreadMembers.asStateFlow(),
                hasMoreUnreadMembers = _hasMoreUnreadMembers.asStateFlow(),
                reactionUserList = _reactionUsers.asStateFlow(),
                hasMoreReactionUsers = _hasMoreReactionUsers.asStateFlow(),
            )
    }

    /**
     * Transcribes a voice message into the given language, reading a cached transcript from the
     * message's local custom data before calling the SDK. Either way the text is delivered as a
     * voice_convert_to_text event rather than through the completion handler.
     */
    override fun convertVoiceToText(
        language: String,
        completion: CompletionHandler?,
    ) {
        reportMetricsOnce()
        val messageId = messageInfo.msgID
        // The message ID is checked before the raw message because it is needed as the key of the
        // event dispatched on success.
        if (messageId.isNullOrEmpty()) {
            completion?.onFailure(6017, "Message ID not found")
            return
        }

        // Transcription is only possible through the raw SDK message, so a MessageInfo built
        // without one fails here.
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }

        // Both checks must pass: the converted type must be AUDIO and the raw message must really
        // carry a sound element, otherwise there is nothing to transcribe.
        val soundElem = v2Message.soundElem
        if (messageInfo.messageType != MessageType.AUDIO || soundElem == null) {
            completion?.onFailure(6017, "This is not a voice message")
            return
        }

        // Check cache
        val localCustomDataStr = v2Message.localCustomData
        // The cache lives in localCustomData as a JSON object; a transcript is reused only when
        // the voice_to_text key holds a non-empty string, e.g. {"voice_to_text":"hello"}
        // dispatches "hello" without any network call.
        if (!localCustomDataStr.isNullOrEmpty()) {
            try {
                val localCustomData = JSONObject(localCustomDataStr)
                // The cached transcript is used whatever language is requested; the language
                // argument only goes into the event payload.
                val cachedText = localCustomData.optString("voice_to_text", "")
                if (cachedText.isNotEmpty()) {
                    // Cache hit, dispatch event directly
                    MessageEventDispatcher.dispatch(
                        "voice_convert_to_text",
                        mapOf(
                            "messageID" to messageId,
                            "language" to language,
                            "asrText" to cachedText,
                        ),
                    )
                    // On a cache hit the event is dispatched before onSuccess, so listeners
                    // already hold the text when the caller's completion runs.
                    completion?.onSuccess()
                    return
                }
            } catch (_: Exception) {
                // JSON parsing failed, continue calling API
            }
        }

        // Cache miss, call SDK API
        soundElem.convertVoiceToText(
            language,
            object : V2TIMValueCallback<String> {
                // On the SDK path the order is reversed: completion runs first and the event
                // follows. A null transcript is sent as an empty string.
                override fun onSuccess(text: String?) {
                    completion?.onSuccess()
                    MessageEventDispatcher.dispatch(
                        "voice_convert_to_text",
                        mapOf(
                            "messageID" to messageId,
                            "language" to language,
                            "asrText" to (text ?: ""),
                        ),
                    )
                }

                // The SDK's own error code is replaced by 6017 here; only the description is
                // forwarded.
                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(6017, desc ?: "")
                }
            },
        )
    }

    /**
     * Adds the given reaction for the current user; no local state changes here, so any refresh of
     * reactionList has to come from elsewhere, such as loadReactions.
     */
    override fun addReaction(
        reactionID: String,
        completion: CompletionHandler?,
    ) {
        reportMetricsOnce()
        // An empty reaction ID is rejected locally and never reaches the SDK.
        if (reactionID.isEmpty()) {
            completion?.onFailure(6017, "reactionID cannot be empty")
            return
        }
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        // SDK success and error are passed straight through, with a null description turned into
        // an empty string.
        V2TIMManager
            .getMessageManager()
            .addMessageReaction(
                v2Message,
                reactionID,
                object : V2TIMCallback {
                    override fun onSuccess() {
                        completion?.onSuccess()
                    }

                    override fun onError(
                        code: Int,
                        desc: String?,
                    ) {
                        completion?.onFailure(code, desc ?: "")
                    }
                },
            )
    }

    /**
     * Mirror of addReaction with the same validation and pass-through of the SDK result; it does
     * not call reportMetricsOnce.
     */
    override fun removeReaction(
        reactionID: String,
        completion: CompletionHandler?,
    ) {
        if (reactionID.isEmpty()) {
            completion?.onFailure(6017, "reactionID cannot be empty")
            return
        }
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        V2TIMManager
            .getMessageManager()
            .removeMessageReaction(
                v2Message,
                reactionID,
                object : V2TIMCallback {
                    override fun onSuccess() {
                        completion?.onSuccess()
                    }

                    override fun onError(
                        code: Int,
                        desc: String?,
                    ) {
                        completion?.onFailure(code, desc ?: "")
                    }
                },
            )
    }

    /**
     * Deletes the wrapped message through the SDK; result handling is delegated to
     * DeleteMessageCallback, which receives the message ID and the caller's completion.
     */
    override fun delete(completion: CompletionHandler?) {
        reportMetricsOnce()
        // ensureMessageExists has already reported the failure when it returns false, so the
        // method just stops here.
        if (!ensureMessageExists(completion)) return
        val msgID = messageInfo.msgID
        val v2Message = messageInfo.rawMessage

        // rawMessage is read again after the check; the list passed to deleteMessages holds that
        // single message.
        V2TIMManager
            .getMessageManager()
            .deleteMessages(listOf(v2Message), DeleteMessageCallback(msgID, completion))
    }

    /**
     * Revokes the message and, on success, broadcasts MESSAGE_REVOKE keyed by the message ID so
     * other components can update their copy of it.
     */
    override fun revoke(completion: CompletionHandler?) {
        reportMetricsOnce()
        if (!ensureMessageExists(completion)) return
        val msgID = messageInfo.msgID
        val v2Message = messageInfo.rawMessage

        V2TIMManager
            .getMessageManager()
            .revokeMessage(
                v2Message,
                object : V2TIMCallback {
                    override fun onSuccess() {
                        // A message with no ID still completes successfully but produces no revoke
                        // event, since the event has no key to identify it.
                        if (msgID != null) {
                            MessageEventDispatcher.dispatch(
                                MessageEvent.MESSAGE_REVOKE,
                                mapOf(MessageEventDataKeys.MESSAGE_ID to msgID),
                            )
                        }
                        completion?.onSuccess()
                    }

                    override fun onError(
                        code: Int,
                        desc: String?,
                    ) {
                        completion?.onFailure(code, desc ?: "")
                    }
                },
            )
    }

    /**
     * Fetches the next page of read (read = true) or unread (read = false) group members after the
     * stored cursor and appends it to the matching list. Meant to follow loadReadMembers or
     * loadUnreadMembers, which set the cursor and page size.
     */
    override fun loadMoreMembers(
        read: Boolean,
        completion: CompletionHandler?,
    ) {
        // Once a list is finished, further calls succeed without a request, so callers can invoke
        // this on every scroll without checking hasMore first.
        if (read && !_hasMoreReadMembers.value) {
            completion?.onSuccess()
            return
        }
        if (!read && !_hasMoreUnreadMembers.value) {
            completion?.onSuccess()
            return
        }
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        // The three values below are chosen by the same flag, so a read request always pairs the
        // read filter with readMemberSeq and readMemberCount, and likewise for unread.
        val filter = if (!read) V2TIMMessage.V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_UNREAD else V2TIMMessage.V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_READ
        // After loadReadMembers returned nextSeq 40, for example, this sends 40 and the SDK
        // answers with the page that follows it.
        val nextSeq = if (read) readMemberSeq else unreadMemberSeq
        val count = if (read) readMemberCount else unreadMemberCount
        V2TIMManager.getMessageManager().getGroupMessageReadMemberList(
            v2Message,
            filter,
            nextSeq,
            count,
            object : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {
                override fun onSuccess(result: V2TIMGroupMessageReadMemberList?) {
                    // A null result or member list leaves cursor, list and hasMore untouched, but
                    // completion still reports success.
                    result?.memberInfoList?.let { memberList ->
                        val profiles = memberList.map { v2UserInfo -> expandUserProfile(v2UserInfo) }
                        if (read) {
                            readMemberSeq = result.nextSeq
                            _readMembers.value = _readMembers.value + profiles
                            _hasMoreReadMembers.value = !result.isFinished
                        } else {
                            unreadMemberSeq = result.nextSeq
                            _unreadMembers.value = _unreadMembers.value + profiles
                            _hasMoreUnreadMembers.value = !result.isFinished
                        }
                    }
                    // Success is reported whether or not any members were appended.
                    completion?.onSuccess()
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Starts a fresh listing of users who added the given reaction: it always requests from cursor
     * 0, replaces the whole list and stores the reaction ID and page size for
     * loadMoreReactionUsers.
     */
    override fun loadReactionUsers(
        reactionID: String,
        count: Int,
        completion: CompletionHandler?,
    ) {
        reportMetricsOnce()
        if (reactionID.isEmpty()) {
            completion?.onFailure(6017, "reactionID cannot be empty")
            return
        }
        // Zero and negative counts are both rejected, although the message mentions only 0.
        if (count <= 0) {
            completion?.onFailure(6017, "count cannot be 0")
            return
        }
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }

        // Stored before the request is sent, so a later loadMoreReactionUsers targets this
        // reaction even if this first request fails.
        currentReactionID = reactionID
        // A fixed cursor of 0 makes each call a restart from the first page.
        val nextSeq = 0
        reactionUserCount = count
        V2TIMManager.getMessageManager().getAllUserListOfMessageReaction(
            v2Message,
            reactionID,
            nextSeq,
            count,
            object : V2TIMValueCallback<V2TIMMessageReactionUserResult> {
                override fun onSuccess(result: V2TIMMessageReactionUserResult?) {
                    // The list is replaced, not appended; a null result or user list clears it to
                    // empty, so switching to another reaction drops the previous reaction's users.
                    _reactionUsers.value = result?.userInfoList?.map { user -> expandUserProfile(user) } ?: emptyList()
                    result?.let {
                        reactionUserSeq = it.nextSeq
                        _hasMoreReactionUsers.value = !it.isFinished
                    }
                    completion?.onSuccess()
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Appends the next page for the reaction chosen by the last loadReactionUsers call, using the
     * stored cursor and page size.
     */
    override fun loadMoreReactionUsers(completion: CompletionHandler?) {
        // The hasMore check comes first: after the last page is loaded, calls succeed silently
        // even before the reaction ID is examined.
        if (!_hasMoreReactionUsers.value) {
            completion?.onSuccess()
            return
        }
        // hasMoreReactionUsers starts true, so before any loadReactionUsers call the request is
        // stopped by this check instead.
        if (currentReactionID.isEmpty()) {
            completion?.onFailure(6017, "Please call loadReactionUsers first")
            return
        }
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        // Uses reactionUserSeq from the last result, e.g. a first page of 20 users with nextSeq 20
        // makes this request start at 20.
        V2TIMManager.getMessageManager().getAllUserListOfMessageReaction(
            v2Message,
            currentReactionID,
            reactionUserSeq,
            reactionUserCount,
            object : V2TIMValueCallback<V2TIMMessageReactionUserResult> {
                override fun onSuccess(result: V2TIMMessageReactionUserResult?) {
                    result?.let {
                        reactionUserSeq = it.nextSeq
                        // New users are appended after the existing ones and the cursor advances
                        // to the result's nextSeq.
                        _reactionUsers.value = _reactionUsers.value + it.userInfoList.map { user -> expandUserProfile(user) }
                        _hasMoreReactionUsers.value = !it.isFinished
                    }
                    completion?.onSuccess()
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Writes key/value extensions onto the message through the SDK; an empty list is rejected
     * before any request.
     */
    override fun setExtensions(
        extensions: List<MessageExtension>,
        completion: CompletionHandler?,
    ) {
        reportMetricsOnce()
        if (extensions.isEmpty()) {
            completion?.onFailure(6017, "extensions cannot be empty")
            return
        }
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        // Each MessageExtension is copied into a new SDK extension object with the same key and
        // value.
        val v2Extensions = extensions.map { ext ->
            V2TIMMessageExtension().apply {
                extensionKey = ext.extensionKey
                setExtensionValue(ext.extensionValue)
            }
        }
        V2TIMManager
            .getMessageManager()
            .setMessageExtensions(
                v2Message,
                v2Extensions,
                object : V2TIMValueCallback<MutableList<V2TIMMessageExtensionResult>> {
                    // The per-key result list is not inspected; any SDK success counts as success
                    // for the whole call.
                    override fun onSuccess(result: MutableList<V2TIMMessageExtensionResult>?) {
                        completion?.onSuccess()
                    }

                    override fun onError(
                        code: Int,
                        desc: String?,
                    ) {
                        completion?.onFailure(code, desc ?: "")
                    }
                },
            )
    }

    /**
     * Loads the first page of members who have read this group message, replacing readMembers and
     * saving the cursor and page size used by loadMoreMembers(read = true).
     */
    override fun loadReadMembers(
        count: Int,
        completion: CompletionHandler?,
    ) {
        reportMetricsOnce()
        if (count <= 0) {
            completion?.onFailure(6017, "count cannot be 0")
            return
        }
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }

        // Stored before the request so a following loadMoreMembers uses the same page size even if
        // this call fails.
        this.readMemberCount = count
        // Cursor 0 restarts paging from the first read member.
        V2TIMManager.getMessageManager().getGroupMessageReadMemberList(
            v2Message,
            V2TIMMessage.V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_READ,
            0,
            count,
            object : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {
                override fun onSuccess(result: V2TIMGroupMessageReadMemberList?) {
                    result?.memberInfoList?.let { members ->
                        readMemberSeq = result.nextSeq
                        // The list is replaced rather than appended, so calling this again resets
                        // paging; when the result or its member list is null, the old list, cursor
                        // and hasMore stay as they were.
                        _readMembers.value = members.map { member -> expandUserProfile(member) }
                        _hasMoreReadMembers.value = !result.isFinished
                    }
                    completion?.onSuccess()
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Same as loadReadMembers but with the unread filter, resetting unreadMembers and saving the
     * unread cursor and page size.
     */
    override fun loadUnreadMembers(
        count: Int,
        completion: CompletionHandler?,
    ) {
        reportMetricsOnce()
        if (count <= 0) {
            completion?.onFailure(6017, "count cannot be 0")
            return
        }
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }

        // Page size saved for loadMoreMembers(read = false).
        this.unreadMemberCount = count
        V2TIMManager.getMessageManager().getGroupMessageReadMemberList(
            v2Message,
            V2TIMMessage.V2TIM_GROUP_MESSAGE_READ_MEMBERS_FILTER_UNREAD,
            0,
            count,
            object : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {
                override fun onSuccess(result: V2TIMGroupMessageReadMemberList?) {
                    result?.memberInfoList?.let { members ->
                        unreadMemberSeq = result.nextSeq
                        _unreadMembers.value = members.map { member -> expandUserProfile(member) }
                        _hasMoreUnreadMembers.value = !result.isFinished
                    }
                    completion?.onSuccess()
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Pins or unpins the message in its group and, on success, broadcasts MESSAGE_PIN with the
     * message ID and the new pinned flag.
     */
    override fun pin(
        isPinned: Boolean,
        completion: CompletionHandler?,
    ) {
        reportMetricsOnce()
        if (!ensureMessageExists(completion)) return
        val messageId = messageInfo.msgID
        val v2Message = messageInfo.rawMessage
        // For group conversations the message's to field is taken as the group ID; any other
        // conversation type gives null and fails below.
        val groupID = if (messageInfo.conversationType == ConversationType.GROUP) messageInfo.to else null
        if (groupID.isNullOrEmpty()) {
            completion?.onFailure(6017, "Only group messages can be pinned")
            return
        }

        V2TIMManager
            .getMessageManager()
            .pinGroupMessage(
                groupID,
                v2Message,
                isPinned,
                object : V2TIMCallback {
                    override fun onSuccess() {
                        // As with revoke, no event is sent when the message has no ID, but the
                        // completion still succeeds.
                        if (messageId != null) {
                            MessageEventDispatcher.dispatch(
                                MessageEvent.MESSAGE_PIN,
                                mapOf(
                                    MessageEventDataKeys.MESSAGE_ID to messageId,
                                    MessageEventDataKeys.IS_PINNED to isPinned,
                                ),
                            )
                        }
                        completion?.onSuccess()
                    }

                    override fun onError(
                        code: Int,
                        desc: String?,
                    ) {
                        completion?.onFailure(code, desc ?: "")
                    }
                },
            )
    }

    /**
     * Removes extensions by key; keys is passed to the SDK exactly as given, including null.
     * Unlike setExtensions there is no local emptiness check.
     */
    override fun deleteExtensions(
        keys: List<String>?,
        completion: CompletionHandler?,
    ) {
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        // The per-key results are ignored, as in setExtensions.
        V2TIMManager
            .getMessageManager()
            .deleteMessageExtensions(
                v2Message,
                keys,
                object : V2TIMValueCallback<MutableList<V2TIMMessageExtensionResult>> {
                    override fun onSuccess(result: MutableList<V2TIMMessageExtensionResult>?) {
                        completion?.onSuccess()
                    }

                    override fun onError(
                        code: Int,
                        desc: String?,
                    ) {
                        completion?.onFailure(code, desc ?: "")
                    }
                },
            )
    }

    /**
     * Routes a download to the helper for the message type; results arrive as
     * message_media_download and progress events, not through the completion handler.
     */
    override fun downloadMedia(
        quality: MediaQuality?,
        completion: CompletionHandler?,
    ) {
        reportMetricsOnce()
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        when (messageInfo.messageType) {
            // Images need a concrete quality, so a null quality means the original image.
            MessageType.IMAGE -> downloadImageMessage(v2Message, quality ?: MediaQuality.ORIGINAL, completion)
            // Video keeps a null quality; downloadVideoMessage treats anything other than
            // THUMBNAIL, null included, as a request for the full video.
            MessageType.VIDEO -> downloadVideoMessage(v2Message, quality, completion)
            MessageType.AUDIO -> downloadAudioMessage(v2Message, completion)
            MessageType.FILE -> downloadFileMessage(v2Message, completion)
            else -> completion?.onFailure(6017, "Unsupported message type for download")
        }
    }

    /**
     * Downloads the messages bundled inside a merged (forwarded) message and hands them to the
     * caller converted to MessageInfo.
     */
    override fun downloadMergedMessageList(completion: MergedMessageListCompletionHandler) {
        reportMetricsOnce()
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion.onFailure(6017, "Message not found for operation")
            return
        }
        // Both the element type and the presence of the merger element are checked, so a mismatch
        // between the two is rejected rather than dereferenced.
        if (v2Message.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_MERGER || v2Message.mergerElem == null) {
            completion.onFailure(6017, "Not a merged message")
            return
        }

        v2Message.mergerElem.downloadMergerMessage(
            object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onSuccess(messages: List<V2TIMMessage>?) {
                    // A null SDK list is reported as an empty list, so onSuccess always receives a
                    // non-null list.
                    val mergedMessages = messages?.map { message -> MessageConverter.toMessageInfo(message) } ?: emptyList()
                    completion.onSuccess(mergedMessages)
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Translates the given texts into targetLanguage, reusing a translation cached in the
     * message's local custom data when it matches the target language. The translated map is
     * delivered as a message_translate event.
     */
    override fun translateText(
        sourceTextList: List<String>,
        sourceLanguage: String?,
        targetLanguage: String,
        completion: CompletionHandler?,
    ) {
        reportMetricsOnce()
        if (sourceTextList.isEmpty()) {
            completion?.onFailure(6017, "sourceTextList cannot be empty")
            return
        }
        if (targetLanguage.isEmpty()) {
            completion?.onFailure(6017, "targetLanguage cannot be empty")
            return
        }
        val messageId = messageInfo.msgID
        if (messageId.isNullOrEmpty()) {
            completion?.onFailure(6017, "Message ID not found")
            return
        }
        val v2Message = messageInfo.rawMessage
        if (v2Message == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }

        // Check local translation cache
        val localCustomDataStr = v2Message.localCustomData
        // The cache is used only when text_translation is a non-empty JSON object and
        // text_translation_language equals targetLanguage exactly; a cache for "en" is ignored
        // when "fr" is requested.
        if (!localCustomDataStr.isNullOrEmpty()) {
            try {
                val localCustomData = JSONObject(localCustomDataStr)
                val cachedTranslation = localCustomData.optJSONObject("text_translation")
                val cachedLang = localCustomData.optString("text_translation_language", "")
                // sourceLanguage plays no part in the cache check; only the target language is
                // compared.
                if (cachedTranslation != null && cachedTranslation.length() > 0 && cachedLang == targetLanguage) {
                    val translatedTextMap = mutableMapOf<String, String>()
                    // Every key of the cached object is copied; optString returns a non-string
                    // value in its string form and a missing one as "".
                    cachedTranslation.keys().forEach { key ->
                        translatedTextMap[key] = cachedTranslation.optString(key, "")
                    }
                    // A map that ends up empty falls through to the SDK call instead of
                    // dispatching an empty result.
                    if (translatedTextMap.isNotEmpty()) {
                        MessageEventDispatcher.dispatch(
                            "message_translate",
                            mapOf(
                                "messageID" to messageId,
                                "targetLanguage" to targetLanguage,
                                "translatedTextMap" to translatedTextMap,
                            ),
                        )
                        completion?.onSuccess()
                        return
                    }
                }
            } catch (_: Exception) {
                // JSON parsing failed, continue calling API
            }
        }

        // Cache miss, call SDK API
        V2TIMManager.getMessageManager().translateText(
            sourceTextList,
            sourceLanguage,
            targetLanguage,
            object : V2TIMValueCallback<HashMap<String, String>> {
                // Completion runs before the event, and the event is skipped when the SDK returns
                // a null or empty map, so success does not guarantee a message_translate event.
                override fun onSuccess(translatedTextMap: HashMap<String, String>?) {
                    completion?.onSuccess()
                    if (translatedTextMap != null && translatedTextMap.isNotEmpty()) {
                        MessageEventDispatcher.dispatch(
                            "message_translate",
                            mapOf(
                                "messageID" to messageId,
                                "targetLanguage" to targetLanguage,
                                "translatedTextMap" to translatedTextMap,
                            ),
                        )
                    }
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Fills in quoted-message details for a batch of messages: quotes that lack a payload are
     * looked up locally by ID in one findMessages call, then updated from the found message or
     * marked DELETED.
     */
    internal suspend fun fillQuoteInfos(messages: List<MessageInfo>) {
        // Only quotes that have an ID but no payload are fetched; quotes that already carry a
        // payload are left alone.
        val needingFetch = messages.filter {
            val qi = it.quoteInfo
            qi != null && qi.messagePayload == null && qi.msgID.isNotEmpty()
        }
        if (needingFetch.isEmpty()) return
        // Duplicates are dropped, so two replies quoting the same message lead to a single lookup
        // of that ID.
        val msgIDs = needingFetch.mapNotNull { it.quoteInfo?.msgID }.distinct()

        val v2Messages: List<V2TIMMessage>? =
            if (msgIDs.isEmpty()) {
                emptyList()
            } else {
                // Bridges the callback-based lookup into this suspend function; each callback
                // resumes the coroutine exactly once.
                suspendCancellableCoroutine { cont ->
                    V2TIMManager.getMessageManager().findMessages(msgIDs, object : V2TIMValueCallback<MutableList<V2TIMMessage>> {
                        override fun onSuccess(v2Messages: MutableList<V2TIMMessage>?) {
                            cont.resume(v2Messages ?: mutableListOf())
                        }

                        override fun onError(code: Int, desc: String?) {
                            // A failed lookup resumes with null rather than throwing, and the
                            // quotes in this batch are left as they are.
                            cont.resume(null)
                        }
                    })
                }
            }
        // A failed lookup returns here and leaves every quote unchanged; otherwise found messages
        // are indexed by ID so each quote is resolved by one map lookup.
        val v2Map = (v2Messages ?: return).associateBy { it.msgID }
        for (messageInfo in needingFetch) {
            val quoteInfo = messageInfo.quoteInfo ?: continue
            // An ID missing from the results means the quoted message could not be found locally,
            // which is handled in the else branch.
            val v2Original = v2Map[quoteInfo.msgID]
            if (v2Original != null) {
                val converted = MessageConverter.toMessageInfo(v2Original)
                // Status, sender, type and payload come from the freshly converted message; the
                // other quote fields keep their old values because copy replaces only these four.
                messageInfo.quoteInfo = quoteInfo.copy(
                    status = converted.status,
                    sender = converted.from,
                    messageType = converted.messageType,
                    messagePayload = converted.messagePayload,
                )
            } else if (quoteInfo.status != MessageStatus.DELETED) {
                // The guard avoids creating a new copy when the quote is already DELETED.
                messageInfo.quoteInfo = quoteInfo.copy(status = MessageStatus.DELETED)
            }
        }
    }

    /**
     * Fetches reaction summaries for a batch of messages in one SDK call and stores them on each
     * matching MessageInfo's reactionList.
     */
    internal suspend fun loadReactions(messages: List<MessageInfo>) {
        val v2Messages = messages.mapNotNull { it.rawMessage }
        if (v2Messages.isEmpty()) return

        // An SDK error resumes with an empty list rather than throwing, so a failure leaves every
        // message's reactions as they were.
        val results = suspendCancellableCoroutine { cont ->
            V2TIMManager.getMessageManager().getMessageReactions(
                v2Messages,
                10,
                object : V2TIMValueCallback<MutableList<V2TIMMessageReactionResult>> {
                    override fun onSuccess(reactionResults: MutableList<V2TIMMessageReactionResult>?) {
                        cont.resume(reactionResults ?: mutableListOf())
                    }

                    // The error code and description are dropped here; callers of loadReactions
                    // cannot tell a failure from an empty result.
                    override fun onError(code: Int, desc: String?) {
                        cont.resume(mutableListOf())
                    }
                },
            )
        }

        // Only results with resultCode 0 are kept; each is converted into MessageReaction objects
        // with their partial user lists, keyed by message ID.
        val reactionMap = results
            .filter { it.resultCode == 0 }
            .associate { result ->
                result.messageID to (result.reactionList.orEmpty().map { r ->
                    MessageReaction(r.reactionID.orEmpty()).apply {
                        totalUserCount = r.totalUserCount
                        reactedByMyself = r.reactedByMyself
                        partialUserList = r.partialUserList.orEmpty().map { info ->
                            UserProfile(info.userID.orEmpty(), info.nickName, info.faceUrl).apply {
                                birthday = info.birthday
                            }
                        }
                    }
                })
            }
        // With no usable results nothing is touched, and a message missing from the map keeps its
        // previous reactionList.
        if (reactionMap.isEmpty()) return
        // Matching is by msgID, so a message without an ID in the map is skipped.
        for (messageInfo in messages) {
            val reactions = reactionMap[messageInfo.msgID] ?: continue
            messageInfo.reactionList = reactions
        }
    }

    // MARK: - Private helpers

    private fun ensureMessageExists(completion: CompletionHandler?): Boolean {
        // Used by delete, revoke and pin; it reports the failure itself, so callers only need to
        // return when it yields false.
        val exists = messageInfo.rawMessage != null
        if (!exists) {
            completion?.onFailure(6017, "Message not found for operation")
        }
        return exists
    }

    /**
     * Turns SDK byte counts into a percent event that never reaches 100; only a download's
     * onSuccess emits 100, so listeners can treat 100 as finished.
     */
    internal fun reportDownloadProgress(progress: V2TIMElem.V2ProgressInfo) {
        // A zero or unknown total size sends no progress at all, which also avoids dividing by
        // zero.
        if (progress.totalSize <= 0L) return
        // For example 512 of 2048 bytes gives 25, and 2048 of 2048 gives 100, which coerceIn
        // lowers to 99.
        val progressValue = ((progress.currentSize * 100) / progress.totalSize).toInt().coerceIn(0, 99)
        emitDownloadProgress(progressValue)
    }

    /**
     * Downloads one size of an image, choosing the matching entry in the image list and skipping
     * the download when the local path is already present.
     */
    private fun downloadImageMessage(
        v2Message: V2TIMMessage,
        quality: MediaQuality,
        completion: CompletionHandler?,
    ) {
        val imageElem = v2Message.imageElem
        // SDK image types: 0 = origin, 1 = thumb, 2 = large
        val imageType =
            when (quality) {
                MediaQuality.THUMBNAIL -> 1
                MediaQuality.STANDARD -> 2
                MediaQuality.ORIGINAL -> 0
            }
        // The path already recorded in the payload for the requested quality, if any, lets
        // resolveLocalMediaPath find an existing file.
        val messagePayload = messageInfo.messagePayload as? ImageMessagePayload
        val cachedPath =
            when (quality) {
                MediaQuality.THUMBNAIL -> messagePayload?.thumbImagePath
                MediaQuality.STANDARD -> messagePayload?.largeImagePath
                MediaQuality.ORIGINAL -> messagePayload?.originalImagePath
            }

        // A message without an image element, or without an entry of the requested type, fails and
        // returns from the method.
        val targetImage =
            imageElem?.imageList?.firstOrNull { info -> info.type == imageType }
                ?: run {
                    completion?.onFailure(6017, "Image resource not found")
                    return
                }

        // BooleanRef gives the lambda below a mutable flag it can set from inside
        // resolveLocalMediaPath.
        val isDownloaded = Ref.BooleanRef()
        // The prefix depends on the chosen image type, so the thumbnail, large and original copies
        // of the same uuid resolve to different paths.
        val targetPath = MessageConverter.resolveLocalMediaPath(
            MessageType.IMAGE,
            cachedPath,
            targetImage.uuid,
            when (targetImage.type) {
                1 -> "thumb_"
                2 -> "large_"
                0 -> "origin_"
                else -> ""
            },
        ) {
            isDownloaded.element = true
        }
        // When the lambda set the flag, the file is treated as already downloaded: the event is
        // sent and the method completes without any progress events.
        if (isDownloaded.element) {
            emitMediaDownload(quality, buildImagePayload(quality, targetPath))
            completion?.onSuccess()
            return
        }

        // Progress callbacks feed reportDownloadProgress, which caps values at 99 until onSuccess
        // sends 100.
        targetImage.downloadImage(
            targetPath,
            object : V2TIMDownloadCallback {
                override fun onProgress(progress: V2TIMElem.V2ProgressInfo?) {
                    progress?.let(::reportDownloadProgress)
                }

                override fun onSuccess() {
                    // The final 100 is sent before the download event, so listeners see progress
                    // complete before the new path arrives.
                    emitDownloadProgress(100)
                    emitMediaDownload(quality, buildImagePayload(quality, targetPath))
                    completion?.onSuccess()
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Downloads either the video's snapshot (THUMBNAIL) or the video file itself, following the
     * same cached-path, download-if-missing pattern as images.
     */
    private fun downloadVideoMessage(
        v2Message: V2TIMMessage,
        quality: MediaQuality?,
        completion: CompletionHandler?,
    ) {
        val videoElem =
            v2Message.videoElem ?: run {
                completion?.onFailure(6017, "Video resource not found")
                return
            }
        // Only THUMBNAIL selects the snapshot; STANDARD, ORIGINAL and null all download the video
        // file.
        val isThumbnailRequest = quality == MediaQuality.THUMBNAIL

        if (isThumbnailRequest) {
            val targetFileName = videoElem.snapshotUUID
            // The path recorded in the payload wins; the SDK element's snapshot path is used only
            // when the payload has none or is not a video payload.
            val cachedPath = (messageInfo.messagePayload as? VideoMessagePayload)?.videoSnapshotPath ?: videoElem.snapshotPath
            val isDownloaded = Ref.BooleanRef()
            // Unlike images, no prefix is passed, so the snapshot is located by its uuid alone.
            val targetPath = MessageConverter.resolveLocalMediaPath(MessageType.VIDEO, cachedPath, targetFileName, null) {
                isDownloaded.element = true
            }
            if (isDownloaded.element) {
                emitMediaDownload(
                    MediaQuality.THUMBNAIL,
                    VideoMessagePayload().transformMergedPayload { payload ->
                        (payload as? VideoMessagePayload)?.apply { videoSnapshotPath = targetPath } ?: payload
                    },
                )
                completion?.onSuccess()
                return
            }

            // The element is read again from messageInfo.rawMessage, which is the same message
            // downloadMedia passed in as v2Message.
            val rawElem = messageInfo.rawMessage?.videoElem
            if (rawElem == null) {
                completion?.onFailure(6017, "Video snapshot resource not found")
                return
            }
            rawElem.downloadSnapshot(
                targetPath,
                object : V2TIMDownloadCallback {
                    override fun onProgress(progress: V2TIMElem.V2ProgressInfo?) {
                        progress?.let(::reportDownloadProgress)
                    }

                    override fun onSuccess() {
                        emitDownloadProgress(100)
                        emitMediaDownload(
                            quality = MediaQuality.THUMBNAIL,
                            payload =
                                VideoMessagePayload().transformMergedPayload { payload ->
                                    (payload as? VideoMessagePayload)?.apply { videoSnapshotPath = targetPath } ?: payload
                                },
                        )
                        completion?.onSuccess()
                    }

                    override fun onError(
                        code: Int,
                        desc: String?,
                    ) {
                        completion?.onFailure(code, desc ?: "")
                    }
                },
            )
            return
        }

        // Full video path: the same steps as the snapshot branch, but keyed by the video uuid and
        // writing videoPath instead of videoSnapshotPath.
        val targetFileName = videoElem.videoUUID
        val cachedPath = (messageInfo.messagePayload as? VideoMessagePayload)?.videoPath ?: videoElem.videoPath
        val isDownloaded = Ref.BooleanRef()
        val targetPath = MessageConverter.resolveLocalMediaPath(MessageType.VIDEO, cachedPath, targetFileName, null) {
            isDownloaded.element = true
        }
        if (isDownloaded.element) {
            emitMediaDownload(
                quality,
                VideoMessagePayload().transformMergedPayload { payload ->
                    (payload as? VideoMessagePayload)?.apply { videoPath = targetPath } ?: payload
                },
            )
            completion?.onSuccess()
            return
        }

        // As in the snapshot branch, the element is looked up again through messageInfo.rawMessage
        // before downloading.
        val rawElem = messageInfo.rawMessage?.videoElem
        if (rawElem == null) {
            completion?.onFailure(6017, "Video resource not found")
            return
        }
        rawElem.downloadVideo(
            targetPath,
            object : V2TIMDownloadCallback {
                override fun onProgress(progress: V2TIMElem.V2ProgressInfo?) {
                    progress?.let(::reportDownloadProgress)
                }

                override fun onSuccess() {
                    emitDownloadProgress(100)
                    emitMediaDownload(
                        quality = quality,
                        payload =
                            VideoMessagePayload().transformMergedPayload { payload ->
                                (payload as? VideoMessagePayload)?.apply { videoPath = targetPath } ?: payload
                            },
                    )
                    completion?.onSuccess()
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Downloads the sound file of a voice message; audio has no quality levels, so every event
     * carries a null quality.
     */
    private fun downloadAudioMessage(
        v2Message: V2TIMMessage,
        completion: CompletionHandler?,
    ) {
        val soundElem =
            v2Message.soundElem ?: run {
                completion?.onFailure(6017, "Sound resource not found")
                return
            }
        // The file is looked up by the sound element's uuid, preferring the path already stored in
        // the payload over the element's own path.
        val targetFileName = soundElem.uuid
        val cachedPath = (messageInfo.messagePayload as? AudioMessagePayload)?.audioPath ?: soundElem.path
        val isDownloaded = Ref.BooleanRef()
        val targetPath = MessageConverter.resolveLocalMediaPath(MessageType.AUDIO, cachedPath, targetFileName, null) {
            isDownloaded.element = true
        }
        // An existing file short-circuits the download and reports the resolved path with
        // audioPath set.
        if (isDownloaded.element) {
            emitMediaDownload(
                null,
                AudioMessagePayload().transformMergedPayload { payload ->
                    (payload as? AudioMessagePayload)?.apply { audioPath = targetPath } ?: payload
                },
            )
            completion?.onSuccess()
            return
        }

        soundElem.downloadSound(
            targetPath,
            object : V2TIMDownloadCallback {
                override fun onProgress(progress: V2TIMElem.V2ProgressInfo?) {
                    progress?.let(::reportDownloadProgress)
                }

                override fun onSuccess() {
                    emitDownloadProgress(100)
                    emitMediaDownload(
                        quality = null,
                        payload =
                            AudioMessagePayload().transformMergedPayload { payload ->
                                (payload as? AudioMessagePayload)?.apply { audioPath = targetPath } ?: payload
                            },
                    )
                    completion?.onSuccess()
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Downloads an attached file; resolveLocalMediaPath receives the element's uuid and the
     * original file name, where images pass a size prefix in that position.
     */
    private fun downloadFileMessage(
        v2Message: V2TIMMessage,
        completion: CompletionHandler?,
    ) {
        val fileElem =
            v2Message.fileElem ?: run {
                completion?.onFailure(6017, "File resource not found")
                return
            }
        val targetFileName = fileElem.fileName
        val cachedPath = (messageInfo.messagePayload as? FileMessagePayload)?.filePath ?: fileElem.path
        val isDownloaded = Ref.BooleanRef()
        // The lambda flags a path that is already present, in which case the method only reports
        // it and skips downloadFile.
        val targetPath =
            MessageConverter.resolveLocalMediaPath(
                MessageType.FILE,
                cachedPath,
                fileElem.uuid,
                targetFileName,
            ) {
                isDownloaded.element = true
            }
        if (isDownloaded.element) {
            emitMediaDownload(
                null,
                FileMessagePayload().transformMergedPayload { payload ->
                    (payload as? FileMessagePayload)?.apply { filePath = targetPath } ?: payload
                },
            )
            completion?.onSuccess()
            return
        }

        fileElem.downloadFile(
            targetPath,
            object : V2TIMDownloadCallback {
                override fun onProgress(progress: V2TIMElem.V2ProgressInfo?) {
                    progress?.let(::reportDownloadProgress)
                }

                override fun onSuccess() {
                    emitDownloadProgress(100)
                    emitMediaDownload(
                        quality = null,
                        payload =
                            FileMessagePayload().transformMergedPayload { payload ->
                                (payload as? FileMessagePayload)?.apply { filePath = targetPath } ?: payload
                            },
                    )
                    completion?.onSuccess()
                }

                override fun onError(
                    code: Int,
                    desc: String?,
                ) {
                    completion?.onFailure(code, desc ?: "")
                }
            },
        )
    }

    /**
     * Builds the payload sent with an image download event by copying the message's current image
     * payload, or a default one, and setting only the path for the given quality; e.g. THUMBNAIL
     * with "/a/t.jpg" changes thumbImagePath and leaves the other paths as they were.
     */
    internal fun buildImagePayload(
        quality: MediaQuality,
        path: String,
    ): ImageMessagePayload {
        // A non-image or missing payload falls back to a default ImageMessagePayload, so the
        // result is always an image payload.
        val existing = messageInfo.messagePayload as? ImageMessagePayload ?: ImageMessagePayload()
        return when (quality) {
            MediaQuality.THUMBNAIL -> existing.copy(thumbImagePath = path)
            MediaQuality.STANDARD -> existing.copy(largeImagePath = path)
            MediaQuality.ORIGINAL -> existing.copy(originalImagePath = path)
        }
    }

    // Applies the update to the message's current payload, or to this default payload when it has none
    private fun MessagePayload.transformMergedPayload(transform: (MessagePayload) -> MessagePayload): MessagePayload =
        transform(messageInfo.messagePayload ?: this)

    /**
     * Internal entry point to transformMergedPayload: the given payload is used only when the
     * message has no payload of its own.
     */
    internal fun transformPayload(payload: MessagePayload, transform: (MessagePayload) -> MessagePayload): MessagePayload =
        payload.transformMergedPayload(transform)

    /**
     * Broadcasts the downloaded media under message_media_download, tagged with the message ID and
     * the requested quality (null for audio and files).
     */
    internal fun emitMediaDownload(
        quality: MediaQuality?,
        payload: MessagePayload,
    ) {
        MessageEventDispatcher.dispatch(
            "message_media_download",
            MessageMediaDownloadEventData(
                messageID = messageInfo.msgID,
                quality = quality,
                messagePayload = payload,
            ),
        )
    }

    /**
     * Broadcasts download progress for this message; the value is clamped to 0–100 here, so a
     * direct caller passing 150 still sends 100.
     */
    internal fun emitDownloadProgress(progress: Int) {
        MessageEventDispatcher.dispatch(
            "message_media_download_progress",
            MessageMediaDownloadProgressEventData(
                messageID = messageInfo.msgID,
                downloadMediaProgress = progress.coerceIn(0, 100),
            ),
        )
    }
}
