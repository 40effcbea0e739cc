/*
 * Wraps the SDK's conversation mark value as a bit set, so marks can be combined with or and
 * tested with contains. parseList turns the SDK's raw longs into wrappers and drops zero entries.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import android.os.Parcelable
import com.tencent.imsdk.v2.V2TIMConversation
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConversationMarkType(val rawValue: Long) : Parcelable {
    /**
     * This is true when any bit is shared, not only when all are: raw values 5 and 4 give 5 and 4
     * = 4, so the result is true.
     */
    fun contains(other: ConversationMarkType): Boolean =
        rawValue and other.rawValue != 0L

    fun isEmpty(): Boolean = rawValue == 0L
    infix fun or(other: ConversationMarkType) = ConversationMarkType(rawValue or other.rawValue)

    companion object {
        @JvmField
        val star = ConversationMarkType(V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_STAR)

        @JvmField
        val unread = ConversationMarkType(V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_UNREAD)

        @JvmField
        val fold = ConversationMarkType(V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_FOLD)

        @JvmField
        val hide = ConversationMarkType(V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE)

        @JvmStatic
        internal fun parseList(sdkMarkList: List<Long>): List<ConversationMarkType> =
            sdkMarkList.map { ConversationMarkType(it) }.filter { !it.isEmpty() }
    }
}
