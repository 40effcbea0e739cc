/*
 * Holds one conversation list view, either every conversation or a subset picked by
 * conversationGroup, as state flows for the list, a has-more flag and the total unread count.
 * loadConversations fetches the first page from cursor 0 and stores the page size and mark filter
 * that later pages reuse. loadMoreConversations continues from nextCursor, and only while
 * hasMoreFlow is true. SDK conversation events go through upsert, which re-sorts the list by order
 * key and drops entries that no longer match the view. Per-conversation operations call the SDK
 * first and patch the matching local entry only on success.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListFilter
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMConversationOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroup
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationInfo
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListState
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationLoadOption
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationMarkType
import io.trtc.tuikit.atomicxcore.api.conversation.GetConversationInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOption
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The conversation list (all conversations, or one folder when conversationGroup is given):
 * paged loading by the SDK's cursor, per-conversation operations, and live updates from the SDK's
 * conversation and friend events.
 */
class ConversationListStoreImpl(private val conversationGroup: String?) : ConversationListStore() {
    /**
     * Public and mutable so the page-load callbacks handed this store can write results into it;
     * the state exposes it read-only.
     */
    val conversationListFlow = MutableStateFlow<List<ConversationInfo>>(emptyList())
    val hasMoreFlow = MutableStateFlow(false)
    /**
     * Fed both by the one-off query in init and by the SDK's change event.
     */
    private val totalUnreadFlow = MutableStateFlow(0L)

    /** SDK cursor of the next page. */
    var nextCursor: Long = 0L
    /**
     * Page size taken from a default ConversationLoadOption until loadConversations supplies one;
     * loadMoreConversations reuses it.
     */
    private var pageCount = ConversationLoadOption().count
    /**
     * Null means no mark filter is added to the SDK query.
     */
    private var markType: ConversationMarkType? = null

    /**
     * Read-only views over the same flows, so any write to the mutable flows shows at once in
     * state.
     */
    override val state = ConversationListState(
        conversationList = conversationListFlow.asStateFlow(),
        hasMoreConversations = hasMoreFlow.asStateFlow(),
        totalUnreadCount = totalUnreadFlow.asStateFlow()
    )

    private val conversationListener = object : V2TIMConversationListener() {
        // New and changed conversations are handled alike: both replace or insert entries through
        // upsert.
        override fun onNewConversation(conversationList: MutableList<V2TIMConversation>?) = upsert(conversationList)

        override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>?) = upsert(conversationList)

        // Replaces the value from the init query whenever the SDK pushes a new total.
        override fun onTotalUnreadMessageCountChanged(totalUnreadCount: Long) {
            totalUnreadFlow.value = totalUnreadCount
        }
    }

    init {
        // Both listeners are registered on construction, so the list receives SDK events from
        // creation on, before any page has been loaded.
        V2TIMManager.getConversationManager().addConversationListener(conversationListener)
        V2TIMManager.getFriendshipManager().addFriendListener(ConversationFriendInfoListener(this))
        // Seeds the total unread count once; a null count is treated as 0.
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(object : V2TIMValueCallback<Long> {
            override fun onSuccess(count: Long?) {
                totalUnreadFlow.value = count ?: 0L
            }

            // A failed query leaves the total at its last value (0 at first) until the next change
            // event.
            override fun onError(code: Int, desc: String?) {}
        })
    }

    override fun loadConversations(option: ConversationLoadOption?, completion: CompletionHandler?) {
        // A null option means the defaults, and the mark filter is reset to the default option's
        // value.
        val resolved = option ?: ConversationLoadOption()
        pageCount = resolved.count
        markType = resolved.markType
        // Always starts at cursor 0, so a reload begins at the first page whatever nextCursor
        // holds.
        V2TIMManager.getConversationManager().getConversationListByFilter(
            filter(), 0L, pageCount, ConversationLoadCallback(completion, this)
        )
    }

    override fun loadMoreConversations(completion: CompletionHandler?) {
        // Before the first load hasMoreFlow is false, so this fails at once with code 6017 and
        // makes no SDK call.
        if (!hasMoreFlow.value) {
            completion?.onFailure(6017, "No more conversations")
            return
        }
        // Uses the same filter and page size as the last loadConversations, with a separate
        // callback type from the first-page load.
        V2TIMManager.getConversationManager().getConversationListByFilter(
            filter(), nextCursor, pageCount, ConversationMergeCallback(completion, this)
        )
    }

    override fun getConversationInfo(conversationID: String, completion: GetConversationInfoCompletionHandler) {
        V2TIMManager.getConversationManager().getConversation(conversationID, object : V2TIMValueCallback<V2TIMConversation> {
            override fun onSuccess(conversation: V2TIMConversation?) {
                // A success with no conversation is reported as a failure with code 6017 and
                // message "Conversation not found".
                if (conversation == null) {
                    completion.onFailure(6017, "Conversation not found")
                } else {
                    completion.onSuccess(ConversationConverter.toConversationInfo(conversation))
                }
            }

            override fun onError(code: Int, desc: String?) {
                completion.onFailure(code, desc ?: "Unknown error")
            }
        })
    }

    override fun deleteConversation(conversationID: String, completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().deleteConversation(conversationID, callback(completion) {
            // Removes every entry with that ID; if the ID was not in the loaded list, the list is
            // unchanged.
            conversationListFlow.update { list -> list.filter { it.conversationID != conversationID } }
        })
    }

    override fun clearConversationMessages(conversationID: String, completion: CompletionHandler?) {
        val cb = callback(completion) {
            // Only lastMessage is cleared locally; unread count and other fields keep their
            // values.
            update(conversationID) { it.copy(lastMessage = null) }
            // The open message lists of the conversation empty too.
            MessageEventDispatcher.dispatch("onConversationHistoryMessageCleared", mapOf("conversationID" to conversationID))
        }
        when {
            // The SDK clears history by peer or group ID, so the prefix is stripped: "c2c_u1"
            // clears with "u1", and "group_g1" clears with "g1". Any other form fails with 6017
            // without an SDK call.
            conversationID.startsWith(C2C_PREFIX) ->
                V2TIMManager.getMessageManager().clearC2CHistoryMessage(conversationID.removePrefix(C2C_PREFIX), cb)
            conversationID.startsWith(GROUP_PREFIX) ->
                V2TIMManager.getMessageManager().clearGroupHistoryMessage(conversationID.removePrefix(GROUP_PREFIX), cb)
            else -> completion?.onFailure(6017, "Invalid conversationID: $conversationID")
        }
    }

    override fun clearConversationUnreadCount(conversationID: String, completion: CompletionHandler?) {
        // On success only the local unreadCount is set to 0; the total unread count is not changed
        // here.
        V2TIMManager.getConversationManager().cleanConversationUnreadMessageCount(conversationID, 0, 0, callback(completion) {
            update(conversationID) { it.copy(unreadCount = 0) }
        })
    }

    override fun pinConversation(conversationID: String, pin: Boolean, completion: CompletionHandler?) {
        // Local list changes for pinning happen in ConversationPinCallback, which gets the store,
        // the ID and the pin flag.
        V2TIMManager.getConversationManager().pinConversation(
            conversationID, pin, ConversationPinCallback(this, completion, conversationID, pin)
        )
    }

    override fun markConversation(
        conversationIDList: List<String>,
        markType: ConversationMarkType,
        enable: Boolean,
        completion: CompletionHandler?
    ) {
        V2TIMManager.getConversationManager().markConversation(
            conversationIDList, markType.rawValue, enable,
            object : V2TIMValueCallback<List<V2TIMConversationOperationResult>> {
                override fun onSuccess(results: List<V2TIMConversationOperationResult>?) {
                    // Every requested ID is patched once the whole call succeeds; IDs not in the
                    // loaded list are skipped by update.
                    conversationIDList.forEach { id ->
                        update(id) { info ->
                            val others = info.markList.filter { it != markType }
                            // Removing markType before re-adding it keeps at most one copy: marks
                            // [m, x] with m enabled give [x, m], and with m disabled give [x].
                            info.copy(markList = if (enable) others + markType else others)
                        }
                    }
                    completion?.onSuccess()
                }

                override fun onError(code: Int, desc: String?) {
                    completion?.onFailure(code, desc ?: "Unknown error")
                }
            })
    }

    override fun setConversationDraft(conversationID: String, draft: String?, completion: CompletionHandler?) {
        // A null draft is sent to the SDK as null, but the callback records "" as the local value.
        V2TIMManager.getConversationManager().setConversationDraft(
            conversationID, draft, ConversationFieldUpdateCallback(this, completion, conversationID, draft ?: "")
        )
    }

    override fun setReceiveMessageOpt(conversationID: String, opt: ReceiveMessageOption, completion: CompletionHandler?) {
        val cb = callback(completion) { update(conversationID) { it.copy(receiveOption = opt) } }
        when {
            // The C2C setter takes a list of user IDs and the group setter takes one group ID, so
            // the same prefix stripping feeds both forms.
            conversationID.startsWith(C2C_PREFIX) ->
                V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(listOf(conversationID.removePrefix(C2C_PREFIX)), opt.value, cb)
            conversationID.startsWith(GROUP_PREFIX) ->
                V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(conversationID.removePrefix(GROUP_PREFIX), opt.value, cb)
            else -> completion?.onFailure(6017, "Invalid conversationID: $conversationID")
        }
    }

    /** The reserved ConversationGroup names select by type, unread or @ info; any other name is a folder. */
    private fun filter() = V2TIMConversationListFilter().apply {
        // Inside apply, bare names resolve to the SDK filter first, so the store's fields are read
        // through this@ConversationListStoreImpl. In the else branch, the left side is the
        // filter's folder field. A null conversationGroup lands there too and asks for no folder.
        when (val group = this@ConversationListStoreImpl.conversationGroup) {
            ConversationGroup.C2C.value -> type = V2TIMConversation.V2TIM_C2C
            ConversationGroup.GROUP.value -> type = V2TIMConversation.V2TIM_GROUP
            ConversationGroup.HAS_UNREAD_COUNT.value -> hasUnreadCount = true
            ConversationGroup.HAS_GROUP_AT_INFO.value -> hasGroupAtInfo = true
            else -> conversationGroup = group
        }
        // Adds the mark filter only when one was set by loadConversations.
        this@ConversationListStoreImpl.markType?.let { markType = it.rawValue }
    }

    /**
     * Local check for SDK events that matches filter() for each kind of view; the mark filter is
     * not checked here.
     */
    private fun belongs(conversation: V2TIMConversation) = when (conversationGroup) {
        null -> true
        ConversationGroup.C2C.value -> conversation.type == V2TIMConversation.V2TIM_C2C
        ConversationGroup.GROUP.value -> conversation.type == V2TIMConversation.V2TIM_GROUP
        ConversationGroup.HAS_UNREAD_COUNT.value -> conversation.unreadCount > 0
        ConversationGroup.HAS_GROUP_AT_INFO.value -> conversation.groupAtInfoList.orEmpty().isNotEmpty()
        else -> conversation.conversationGroupList.orEmpty().contains(conversationGroup)
    }

    /**
     * Rewrites only entries with a matching ID; a missing ID leaves the list as it is.
     */
    private fun update(conversationID: String, change: (ConversationInfo) -> ConversationInfo) {
        conversationListFlow.update { list -> list.map { if (it.conversationID == conversationID) change(it) else it } }
    }

    /** Changed or new conversations replace their entries (or join the list) in display order; those that no longer belong leave it. */
    private fun upsert(conversations: List<V2TIMConversation>?) {
        // Nothing to merge for a null or empty event.
        if (conversations.isNullOrEmpty()) return
        // Every changed ID is first removed, including those that no longer belong. A conversation
        // whose unread count drops to 0 therefore leaves a HAS_UNREAD_COUNT view.
        val ids = conversations.map { it.conversationID }.toSet()
        val changed = conversations
            .filter { belongs(it) }
            .map { ConversationConverter.toConversationInfo(it) }
        // Old entries minus the changed ones, plus the changed ones that belong, sorted by
        // descending order key. With [A(5), B(3)] and an event for B with key 9, the result is
        // [B(9), A(5)].
        conversationListFlow.update { list ->
            (list.filter { it.conversationID !in ids } + changed).sortedWith(ConversationOrderKeyComparator())
        }
    }

    /**
     * done runs before the handler so that state is already updated when the caller's onSuccess
     * runs.
     */
    private fun callback(completion: CompletionHandler?, done: () -> Unit) = object : V2TIMCallback {
        override fun onSuccess() {
            done()
            completion?.onSuccess()
        }

        override fun onError(code: Int, desc: String?) {
            completion?.onFailure(code, desc ?: "Unknown error")
        }
    }

    /**
     * Prefixes of conversation IDs that pick the C2C or group form of message-manager calls.
     */
    private companion object {
        const val C2C_PREFIX = "c2c_"
        const val GROUP_PREFIX = "group_"
    }
}
