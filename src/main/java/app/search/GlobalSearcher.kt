/*
 * Runs a local search over the IM SDK's cached channels and messages and reports the outcome
 * through a SearchCallback. searchAsync runs performSearch on an IO thread and hands the resulting
 * GlobalSearch, or any thrown error, to the success or error consumer on the Android main thread.
 * Messages pass through the request filters, deduplication, a newest-first sort and conversion,
 * and are then cut to one page.
 */
package app.search

import callback.SearchCallback
import com.chat.base.entity.GlobalChannel
import com.chat.base.entity.GlobalMessage
import com.chat.base.entity.GlobalSearch
import com.chat.base.entity.GlobalSearchReq
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannel
import com.xinbida.wukongim.entity.WKMsg
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

object GlobalSearcher {
    /**
     * An exception anywhere in performSearch reaches SearchErrorConsumer instead of
     * SearchSuccessConsumer.
     */
    fun searchAsync(req: GlobalSearchReq, back: SearchCallback) {
        Single.fromCallable {
            performSearch(req)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SearchSuccessConsumer(back), SearchErrorConsumer(back))
    }

    private fun performSearch(req: GlobalSearchReq): GlobalSearch {
        val search = GlobalSearch().apply {
            friends = emptyList()
            groups = emptyList()
            messages = emptyList()
        }
        val keyword = req.keyword.trim()
        val includeChats = req.channelId.isBlank()
        // Friend and group matches are gathered only for a non-blank search with no channelId and
        // onlyMessage 0, so a request with a channelId returns messages only.
        if (includeChats && req.onlyMessage == 0 && keyword.isNotBlank()) {
            search.friends = searchFriends(keyword)
            search.groups = searchGroups(keyword)
        }
        // A blank keyword still lists messages when a channelId is set, because searchMessages
        // then reads every stored message and narrows it to that channel.
        val messages = if (keyword.isBlank() && includeChats) emptyList() else searchMessages(req, keyword)
        search.messages = paginate(messages, req.page, req.limit)
        return search
    }

    private fun searchFriends(keyword: String): List<GlobalChannel> {
        // Only channels of type 1 are returned here, the same type used below to look up senders
        // by fromUID.
        val channels = WKIM.getInstance().channelManager.searchWithChannelTypeAndFollow(
            keyword,
            1.toByte(),
            1
        )
        return channels.map { convertChannel(it) }
    }

    private fun searchGroups(keyword: String): List<GlobalChannel> {
        val channels = WKIM.getInstance().channelManager.search(keyword)
        // Type 1 channels are dropped because searchFriends already reports them, and a channel
        // reached by several matches is kept once per id and type.
        return channels.asSequence()
            .mapNotNull { it.wkChannel }
            .filter { it.channelType != 1.toByte() }
            .distinctBy { "${it.channelID}#${it.channelType}" }
            .map { convertChannel(it) }
            .toList()
    }

    private fun searchMessages(req: GlobalSearchReq, keyword: String): List<GlobalMessage> {
        val messages = WKIM.getInstance().msgManager
        // Without a channel, the keyword is searched in every channel that has matching messages.
        val rawMessages = when {
            // With a channel but no keyword, every stored message is read, and the channel filters
            // below keep only that channel's rows.
            req.channelId.isNotBlank() && keyword.isBlank() -> messages.all
            req.channelId.isNotBlank() -> messages.searchWithChannel(keyword, req.channelId, req.channelType)
            else -> {
                // Each channel found by the global search is searched again, and rows from
                // channels listed more than once are removed by distinctBy below.
                messages.search(keyword)
                    .mapNotNull { it.wkChannel }
                    .flatMap {
                        messages.searchWithChannel(keyword, it.channelID, it.channelType)
                    }
            }
        }
        return rawMessages.asSequence()
            .filter { matchesChannelId(req, it) }
            .filter { matchesChannelType(req, it) }
            .filter { matchesFromUid(req, it) }
            .filter { matchesTopic(req, it) }
            .filter { isNotDeleted(it) }
            .filter { matchesContentType(req, it) }
            .filter { isAfterStartTime(req, it) }
            .filter { isBeforeEndTime(req, it) }
            .distinctBy { buildMessageKey(it) }
            .sortedWith(MessageTimeDescComparator())
            .map { convertMessage(it) }
            .toList()
    }

    private fun convertChannel(channel: WKChannel): GlobalChannel {
        return GlobalChannel().apply {
            channel_id = channel.channelID.orEmpty()
            channel_type = channel.channelType
            // A non-blank remark wins as the display name, so remark "" and name "Team" gives
            // "Team", while the raw remark is still copied on its own.
            channel_name = channel.channelRemark?.takeIf { it.isNotBlank() } ?: channel.channelName.orEmpty()
            channel_remark = channel.channelRemark.orEmpty()
        }
    }

    private fun convertMessage(msg: WKMsg): GlobalMessage {
        // Channels missing from the local cache fall back to bare WKChannel objects, so their name
        // fields come out empty rather than null.
        val channel = WKIM.getInstance().channelManager.getChannel(msg.channelID, msg.channelType)
            ?: WKChannel(msg.channelID, msg.channelType)
        val fromChannel = WKIM.getInstance().channelManager.getChannel(msg.fromUID.orEmpty(), 1.toByte())
            ?: WKChannel(msg.fromUID.orEmpty(), 1.toByte())
        return GlobalMessage().apply {
            message_idstr = msg.messageID.orEmpty()
            message_seq = msg.messageSeq
            client_msg_no = msg.clientMsgNO.orEmpty()
            from_uid = msg.fromUID.orEmpty()
            timestamp = msg.timestamp
            set_deleted(msg.isDeleted)
            this.channel = convertChannel(channel)
            this.from_channel = convertChannel(fromChannel)
            payload = extractPayload(msg)
        }
    }

    private fun extractPayload(msg: WKMsg): MutableMap<String, Any?> {
        // Text content is parsed as JSON, and otherwise the content model encodes itself; a parse
        // failure or the lack of both sources leaves a payload holding only the type.
        val json = runCatching {
            when {
                !msg.content.isNullOrBlank() -> JSONObject(msg.content)
                msg.baseContentMsgModel != null -> msg.baseContentMsgModel.encodeMsg()
                else -> null
            }
        }.getOrNull()
        val payload = hashMapOf<String, Any?>()
        json?.keys()?.forEach { key ->
            val value = json.opt(key)
            if (value != null && value != JSONObject.NULL) {
                payload[key] = value
            }
        }
        // The message's own type is used only when the content JSON carried no "type" key.
        if (!payload.containsKey("type")) {
            payload["type"] = msg.type
        }
        return payload
    }

    private fun matchesChannelId(req: GlobalSearchReq, msg: WKMsg): Boolean {
        return req.channelId.isBlank() || msg.channelID == req.channelId
    }

    /**
     * The type check depends on channelId, so a channelType sent without a channelId filters
     * nothing.
     */
    private fun matchesChannelType(req: GlobalSearchReq, msg: WKMsg): Boolean {
        return req.channelId.isBlank() || msg.channelType == req.channelType
    }

    private fun matchesFromUid(req: GlobalSearchReq, msg: WKMsg): Boolean {
        return req.fromUID.isBlank() || msg.fromUID == req.fromUID
    }

    private fun matchesTopic(req: GlobalSearchReq, msg: WKMsg): Boolean {
        return req.topic.isBlank() || msg.topicID == req.topic
    }

    private fun isNotDeleted(msg: WKMsg): Boolean {
        return msg.isDeleted == 0
    }

    private fun matchesContentType(req: GlobalSearchReq, msg: WKMsg): Boolean {
        return matchesMessageType(msg, req.contentType)
    }

    /**
     * An empty type list accepts every message.
     */
    private fun matchesMessageType(msg: WKMsg, types: List<Int>): Boolean {
        return types.isEmpty() || types.contains(msg.type)
    }

    private fun isAfterStartTime(req: GlobalSearchReq, msg: WKMsg): Boolean {
        // Both time bounds are inclusive, and a value of 0 or less disables its bound; startTime
        // 100 with endTime 0 keeps every message whose timestamp is 100 or later.
        return req.startTime <= 0L || msg.timestamp >= req.startTime
    }

    private fun isBeforeEndTime(req: GlobalSearchReq, msg: WKMsg): Boolean {
        return req.endTime <= 0L || msg.timestamp <= req.endTime
    }

    // Identity falls back from the server id to the client number, then to the client sequence.
    private fun buildMessageKey(msg: WKMsg): String {
        // For example, with no server id and no client number but client sequence 7 in channel
        // "g1" of type 2, the key is "g1#2#7".
        val identity = msg.messageID
            .orEmpty()
            .ifBlank { msg.clientMsgNO.orEmpty() }
            .ifBlank { msg.clientSeq.toString() }
        return "${msg.channelID}#${msg.channelType}#$identity"
    }

    private fun paginate(messages: List<GlobalMessage>, page: Int, limit: Int): List<GlobalMessage> {
        // Pages start at 1 and the limit is clamped to 1..100; page 3 with limit 20 over 45
        // messages gives indices 40 to 45, which is five items, and page 4 gives an empty list.
        val safePage = page.coerceAtLeast(1)
        val safeLimit = limit.coerceIn(1, 100)
        val fromIndex = (safePage - 1) * safeLimit
        if (fromIndex >= messages.size) {
            return emptyList()
        }
        val toIndex = minOf(fromIndex + safeLimit, messages.size)
        return messages.subList(fromIndex, toIndex)
    }
}
