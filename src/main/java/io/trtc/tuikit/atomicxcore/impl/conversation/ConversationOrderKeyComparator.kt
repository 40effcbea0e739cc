package io.trtc.tuikit.atomicxcore.impl.conversation

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationInfo

/** Display order of conversations: larger order key (pinned, then most recent) first. */
internal class ConversationOrderKeyComparator : Comparator<ConversationInfo> {
    override fun compare(a: ConversationInfo, b: ConversationInfo): Int = b.orderKey.compareTo(a.orderKey)
}
