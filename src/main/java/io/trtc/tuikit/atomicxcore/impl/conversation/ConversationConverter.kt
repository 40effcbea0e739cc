/*
 * Maps one SDK conversation to the ConversationInfo that the conversation stores publish, for live
 * SDK events and for single lookups in the list store.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversation
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationInfo
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationMarkType
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationType
import io.trtc.tuikit.atomicxcore.api.conversation.GroupAtInfo
import io.trtc.tuikit.atomicxcore.api.conversation.GroupAtType
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOption
import io.trtc.tuikit.atomicxcore.impl.common.MessageConverter

/** IM conversations to ConversationInfo; null SDK fields become empty values. */
internal object ConversationConverter {
    /**
     * A null string field becomes "", and a type that ConversationType.parse does not know becomes
     * UNKNOWN. Null mark, @ and folder lists become empty lists before parsing. lastMessage is the
     * one field that stays null when the SDK has none. Each @ entry keeps its seq and gets its
     * parsed type, so an SDK list of two @ records gives two GroupAtInfo values in the same order.
     */
    fun toConversationInfo(conversation: V2TIMConversation): ConversationInfo = ConversationInfo(
        conversationID = conversation.conversationID ?: "",
        type = ConversationType.parse(conversation.type) ?: ConversationType.UNKNOWN,
        title = conversation.showName ?: "",
        avatarURL = conversation.faceUrl ?: "",
        unreadCount = conversation.unreadCount,
        lastMessage = conversation.lastMessage?.let { MessageConverter.toMessageInfo(it) },
        draftText = conversation.draftText ?: "",
        isPinned = conversation.isPinned,
        receiveOption = ReceiveMessageOption.parse(conversation.recvOpt),
        markList = ConversationMarkType.parseList(conversation.markList.orEmpty()),
        groupAtInfoList = conversation.groupAtInfoList.orEmpty().map { GroupAtInfo(it.seq, GroupAtType.parse(it.atType)) },
        conversationGroupList = conversation.conversationGroupList.orEmpty(),
        orderKey = conversation.orderKey
    )
}
