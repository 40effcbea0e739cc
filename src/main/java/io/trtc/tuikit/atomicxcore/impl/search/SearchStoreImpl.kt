/*
 * Runs keyword searches over friends, groups, group members and local messages through the IM SDK,
 * and publishes each kind's results, total count and has-more flag as read-only state flows.
 * search checks its input, resets the state of each requested scope and hands the scopes to a
 * lambda on the main-thread scope; searchMore hands a single type to another lambda. The internal
 * suspend helpers each wrap one SDK call and return once its callback resumes them. Message search
 * alone pages: a string cursor holds the next page index, a mutex makes loads run one after
 * another, and a generation counter bumped by search makes loads begun under an older search drop
 * their results. Conversation names and avatars come from a second SDK call and are copied onto
 * message result items.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMFriendSearchParam
import com.tencent.imsdk.v2.V2TIMGroupMemberSearchParam
import com.tencent.imsdk.v2.V2TIMGroupSearchParam
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageSearchParam
import com.tencent.imsdk.v2.V2TIMMessageSearchResult
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.search.MessageSearchResultItem
import io.trtc.tuikit.atomicxcore.api.search.SearchOption
import io.trtc.tuikit.atomicxcore.api.search.SearchState
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.MessageConverter

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class SearchStoreImpl : SearchStore() {

    /**
     * Launches run on the main dispatcher, and the SupervisorJob keeps one failed launch from
     * cancelling the others started on this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // ==================== Private State ====================
    internal var keywordList: List<String> = emptyList()
    /**
     * Both are set by search only after its checks pass, so a rejected call leaves the previous
     * query in place.
     */
    internal var searchOption: SearchOption = SearchOption()

    // Index of the next local message page, kept as a string
    private var pageCursor: String = ""

    // Bumped by each new message search; loads begun under an earlier value drop their results
    private var messageSearchGeneration = 0

    // Message loads run one at a time, so each reads the cursor left by the one before
    private val messageSearchMutex = Mutex()

    // ==================== State ====================
    private val _allResults = MutableStateFlow<List<Any>>(emptyList())
    private val _allPageIndex = MutableStateFlow(0)
    private val _allHasMore = MutableStateFlow(true)

    private val _friendResults = MutableStateFlow<List<Any>>(emptyList())
    private val _friendPageIndex = MutableStateFlow(0)
    private val _friendHasMore = MutableStateFlow(true)

    private val _groupResults = MutableStateFlow<List<Any>>(emptyList())
    private val _groupPageIndex = MutableStateFlow(0)
    private val _groupHasMore = MutableStateFlow(true)

    private val _groupMemberResults = MutableStateFlow<Map<String, List<Any>>>(emptyMap())
    private val _groupMemberPageIndex = MutableStateFlow(0)
    private val _groupMemberHasMore = MutableStateFlow(true)

    private val _messageResults = MutableStateFlow<List<MessageSearchResultItem>>(emptyList())
    private val _messagePageIndex = MutableStateFlow(0)
    private val _messageHasMore = MutableStateFlow(true)

    /**
     * Each field is a read-only view of the matching private flow; userList, userTotalCount and
     * hasMoreUsers read the _all flows.
     */
    override val state = SearchState(
        userList = _allResults.asStateFlow(),
        userTotalCount = _allPageIndex.asStateFlow(),
        hasMoreUsers = _allHasMore.asStateFlow(),
        friendList = _friendResults.asStateFlow(),
        friendTotalCount = _friendPageIndex.asStateFlow(),
        hasMoreFriends = _friendHasMore.asStateFlow(),
        groupList = _groupResults.asStateFlow(),
        groupTotalCount = _groupPageIndex.asStateFlow(),
        hasMoreGroups = _groupHasMore.asStateFlow(),
        groupMemberList = _groupMemberResults.asStateFlow(),
        groupMemberTotalCount = _groupMemberPageIndex.asStateFlow(),
        hasMoreGroupMembers = _groupMemberHasMore.asStateFlow(),
        messageResults = _messageResults.asStateFlow(),
        messageResultTotalCount = _messagePageIndex.asStateFlow(),
        hasMoreMessageResults = _messageHasMore.asStateFlow(),
    )

    // The names the search callbacks write through: the page index flows hold the total count.
    internal val friendResults get() = _friendResults
    internal val friendTotalCount get() = _friendPageIndex
    internal val friendHasMore get() = _friendHasMore
    internal val groupResults get() = _groupResults
    internal val groupTotalCount get() = _groupPageIndex
    internal val groupHasMore get() = _groupHasMore
    internal val groupMemberResults get() = _groupMemberResults
    internal val groupMemberTotalCount get() = _groupMemberPageIndex
    internal val groupMemberHasMore get() = _groupMemberHasMore
    internal val messageHasMore get() = _messageHasMore

    // ==================== Public Methods ====================

    override fun search(keywordList: List<String>, option: SearchOption, completion: CompletionHandler?) {
        // The metric is reported before the checks, so rejected calls are counted too; each check
        // fails with code 6017 and leaves the stored query and all results untouched.
        DataReport.reportAtomicMetrics(AtomicMetrics.SEARCH)
        if (keywordList.isEmpty()) {
            completion?.onFailure(6017, "Keyword list cannot be empty")
            return
        }
        if (option.searchScope.isEmpty()) {
            completion?.onFailure(6017, "Search scope cannot be empty")
            return
        }
        if (option.pageSize <= 0) {
            completion?.onFailure(6017, "Page size must be greater than 0")
            return
        }

        // The qualifier is needed because the parameter of the same name shadows the property.
        this@SearchStoreImpl.keywordList = keywordList
        searchOption = option
        // Only the requested scopes are reset, so other scopes keep their earlier results; the
        // friend, group and member flags start false while the message flag starts true.
        for (type in option.searchScope) {
            when (type) {
                SearchType.FRIEND -> {
                    _friendResults.value = emptyList()
                    _friendPageIndex.value = 0
                    _friendHasMore.value = false
                }
                SearchType.GROUP -> {
                    _groupResults.value = emptyList()
                    _groupPageIndex.value = 0
                    _groupHasMore.value = false
                }
                SearchType.GROUP_MEMBER -> {
                    _groupMemberResults.value = emptyMap()
                    _groupMemberPageIndex.value = 0
                    _groupMemberHasMore.value = false
                }
                SearchType.MESSAGE -> {
                    // Bumping the generation makes any message load still in flight discard its
                    // result, and the empty cursor makes the next load start at page 0.
                    messageSearchGeneration++
                    pageCursor = ""
                    _messageResults.value = emptyList()
                    _messagePageIndex.value = 0
                    _messageHasMore.value = true
                }
                else -> {}
            }
        }
        // The scopes run side by side; completion succeeds when any of them did, else reports the
        // first failure.
        scope.launch {
            // The lambda is invoked with the launched coroutine's own scope as its argument.
            SearchAllTypesLambda(option, completion, this@SearchStoreImpl, keywordList)(this)
        }
    }

    /**
     * Only MESSAGE pages on from pageCursor; the other types return everything in one search.
     */
    override fun searchMore(searchType: SearchType, completion: CompletionHandler?) {
        // Returns at once; the work runs later on the main scope.
        scope.launch {
            LoadMoreSearchLambda(searchType, this@SearchStoreImpl, completion)()
        }
    }

    // ==================== Private Search Logic ====================

    internal suspend fun searchFriends(keywordList: List<String>) {
        // Keywords are matched against user ID, nickname and remark.
        val param = V2TIMFriendSearchParam()
        param.keywordList = keywordList
        param.isSearchUserID = true
        param.isSearchNickName = true
        param.isSearchRemark = true

        // The callback writes the results, decoded, with their count.
        return suspendCoroutine { continuation ->
            V2TIMManager.getFriendshipManager().searchFriends(param, FriendSearchCallback(this, continuation))
        }
    }

    internal suspend fun searchGroups(keywordList: List<String>) {
        val param = V2TIMGroupSearchParam()
        param.keywordList = keywordList
        // Keywords are matched against both group ID and group name.
        param.isSearchGroupID = true
        param.isSearchGroupName = true

        return suspendCoroutine { continuation ->
            V2TIMManager.getGroupManager().searchGroups(param, GroupSearchCallback(this, continuation))
        }
    }

    internal suspend fun searchGroupMembers(keywordList: List<String>, option: SearchOption) {
        val param = V2TIMGroupMemberSearchParam()
        param.keywordList = keywordList

        // Restrict the search to the given groups, if any
        val groupIDList = option.groupMemberFilter?.groupIDList
        // A null or empty list leaves groupIDList unset on the parameter.
        if (!groupIDList.isNullOrEmpty()) {
            param.groupIDList = groupIDList
        }

        param.isSearchMemberUserID = true
        param.isSearchMemberNickName = true
        param.isSearchMemberRemark = true
        // Member user ID, nickname, remark and name card are all matched.
        param.isSearchMemberNameCard = true

        return suspendCoroutine { continuation ->
            V2TIMManager.getGroupManager().searchGroupMembers(param, GroupMemberSearchCallback(this, continuation))
        }
    }

    internal suspend fun searchMessages(keywordList: List<String>, option: SearchOption) {
        // The generation is read before waiting on the mutex, so a search started while this load
        // is queued already marks it stale.
        val generation = messageSearchGeneration
        messageSearchMutex.withLock {
            searchMessagesInOrder(keywordList, option, generation)
        }
    }

    private suspend fun searchMessagesInOrder(keywordList: List<String>, option: SearchOption, generation: Int) {
        val param = V2TIMMessageSearchParam()
        param.keywordList = keywordList
        // The SDK takes the match mode as its raw value.
        param.keywordListMatchType = option.keywordListMatchMode.value

        option.messageFilter?.let { filter ->
            filter.conversationID?.let { param.conversationID = it }
            // Time position and period are widened to Long for the SDK parameter.
            param.searchTimePosition = filter.searchTimePosition.toLong()
            param.searchTimePeriod = filter.searchTimePeriod.toLong()
            filter.senderUserIDList?.let { param.senderUserIDList = it }
            filter.messageTypeList?.let { typeList ->
                param.messageTypeList = typeList.map { type ->
                    when (type) {
                        MessageType.TEXT -> V2TIMMessage.V2TIM_ELEM_TYPE_TEXT
                        MessageType.CUSTOM -> V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM
                        MessageType.IMAGE -> V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE
                        MessageType.AUDIO -> V2TIMMessage.V2TIM_ELEM_TYPE_SOUND
                        MessageType.VIDEO -> V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO
                        MessageType.FILE -> V2TIMMessage.V2TIM_ELEM_TYPE_FILE
                        MessageType.FACE -> V2TIMMessage.V2TIM_ELEM_TYPE_FACE
                        MessageType.TIPS -> V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS
                        else -> V2TIMMessage.V2TIM_ELEM_TYPE_NONE
                    }
                }
            }
        }

        // True when the search is limited to a single conversation
        val needFetchConversationInfo = !option.messageFilter?.conversationID.isNullOrEmpty()
        // An empty or non-numeric cursor reads as page 0, so the first load after search starts at
        // the top.
        val currentPageIndex = pageCursor.toIntOrNull() ?: 0
        param.pageIndex = currentPageIndex
        param.pageSize = option.pageSize

        // SDK errors resume with null rather than throwing, so a failed search is handled below
        // like a missing result.
        val result = suspendCoroutine<V2TIMMessageSearchResult?> { continuation ->
            V2TIMManager.getMessageManager().searchLocalMessages(param, object : V2TIMValueCallback<V2TIMMessageSearchResult> {
                override fun onSuccess(result: V2TIMMessageSearchResult?) {
                    continuation.resume(result)
                }

                override fun onError(code: Int, desc: String?) {
                    continuation.resume(null)
                }
            })
        }

        // A search started during the SDK call has already reset the state, and writing now would
        // mix old results into the new query.
        if (generation != messageSearchGeneration) return

        // A failed or null search clears the message results and stops further paging.
        if (result == null) {
            _messageResults.value = emptyList()
            _messagePageIndex.value = 0
            _messageHasMore.value = false
            return
        }

        val isFirstPage = currentPageIndex == 0
        // Show names stay empty and avatars null until fillConversationInfo runs; a missing
        // conversation ID becomes an empty string and a missing message list an empty list.
        var messageResultItemList = result.messageSearchResultItems?.map { item ->
            val conversationID = item.conversationID ?: ""
            val messageInfoList = item.messageList?.map { message ->
                MessageConverter.toMessageInfo(message)
            } ?: emptyList()

            MessageSearchResultItem(
                conversationID = conversationID,
                conversationShowName = "",
                conversationAvatarURL = null,
                messageCount = item.messageCount,
                messageList = messageInfoList,
            )
        } ?: emptyList()

        val totalCount = result.totalCount
        // Rounds the page count up: a total of 45 with page size 20 gives 2 + 1 = 3 pages, so page
        // index 1 has more (2 < 3) and index 2 does not; a total of 0 gives 0 pages and hasMore
        // false.
        val pageCount = totalCount / option.pageSize + if (totalCount % option.pageSize == 0) 0 else 1
        val hasMore = currentPageIndex + 1 < pageCount
        // The cursor moves on before the conversation lookup suspends, so the next load waiting on
        // the mutex reads the following page.
        pageCursor = (currentPageIndex + 1).toString()

        // Fill in conversation names and avatars on the first page or across conversations
        if (isFirstPage || !needFetchConversationInfo) {
            // Later pages within one conversation skip the lookup because they are folded into the
            // existing first item, which already carries the name and avatar.
            messageResultItemList = fillConversationInfo(messageResultItemList)
        }
        // Checked again because the conversation lookup is a second suspension point where a new
        // search can start.
        if (generation != messageSearchGeneration) return

        if (isFirstPage) {
            // The first page replaces whatever results were there.
            _messageResults.value = messageResultItemList
        } else if (needFetchConversationInfo) {
            // Within one conversation only the first item of each list is used: message lists are
            // concatenated and counts added, so 20 held plus 20 new gives 40; if either list is
            // empty the results stay as they were, though the count and flag below still update.
            if (_messageResults.value.isNotEmpty() && messageResultItemList.isNotEmpty()) {
                val firstItem = _messageResults.value.first()
                val addItem = messageResultItemList.first()
                val mergedMessageList = firstItem.messageList + addItem.messageList
                val mergedCount = addItem.messageCount + firstItem.messageCount

                _messageResults.value = listOf(
                    MessageSearchResultItem(
                        conversationID = firstItem.conversationID,
                        conversationShowName = firstItem.conversationShowName,
                        conversationAvatarURL = firstItem.conversationAvatarURL,
                        messageCount = mergedCount,
                        messageList = mergedMessageList,
                    )
                )
            }
        } else {
            // Across conversations each page's items are appended after the earlier ones.
            _messageResults.value = _messageResults.value + messageResultItemList
        }

        // The page index flow receives the SDK's total match count, not a page number.
        _messagePageIndex.value = totalCount
        _messageHasMore.value = hasMore
    }

    /**
     * Copies each item with its conversation's show name and face URL, looked up in one batch
     * call; items whose conversation is not found come back unchanged.
     */
    private suspend fun fillConversationInfo(items: List<MessageSearchResultItem>): List<MessageSearchResultItem> {
        if (items.isEmpty()) {
            return items
        }

        // Collect unique conversation IDs
        val conversationIDList = items
            .map { item -> item.conversationID }
            .filter { it.isNotEmpty() }
            .distinct()

        // When every item has an empty conversation ID no SDK call is made.
        if (conversationIDList.isEmpty()) {
            return items
        }

        // Get conversation list as a map of conversation ID to conversation
        val conversationMap = suspendCoroutine<Map<String, V2TIMConversation>> { continuation ->
            V2TIMManager.getConversationManager().getConversationList(conversationIDList, object : V2TIMValueCallback<List<V2TIMConversation>> {
                override fun onSuccess(conversationList: List<V2TIMConversation>?) {
                    continuation.resume(conversationList?.associateBy { conv ->
                        conv.conversationID
                    } ?: emptyMap())
                }

                override fun onError(code: Int, desc: String?) {
                    // A failed lookup yields an empty map, so every item is returned as it was.
                    continuation.resume(emptyMap())
                }
            })
        }

        // Fill in conversation info for each item
        return items.map { item ->
            val conversation = conversationMap[item.conversationID]
            if (conversation != null) {
                // A found conversation with no face URL gets an empty string, where the item held
                // null before the lookup.
                item.copy(
                    conversationShowName = conversation.showName ?: "",
                    conversationAvatarURL = conversation.faceUrl ?: "",
                )
            } else {
                item
            }
        }
    }
}
