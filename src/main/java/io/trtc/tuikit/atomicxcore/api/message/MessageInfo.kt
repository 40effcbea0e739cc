package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationType
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import kotlinx.parcelize.Parcelize

/**
 * Message data class
 * 消息数据类
 *
 */
@Parcelize
data class MessageInfo(
    var msgID: String = "",
    var status: MessageStatus = MessageStatus.INIT,
    var timestamp: Long? = null,
    var sequence: Long? = null,
    var from: MessageSenderInfo = MessageSenderInfo(),
    var to: String = "",
    var isSentBySelf: Boolean = false,
    var conversationType: ConversationType = ConversationType.UNKNOWN,
    var messageType: MessageType = MessageType.UNKNOWN,
    var messagePayload: MessagePayload? = null,
    var uploadMediaProgress: Int = 0,
    var downloadMediaProgress: Int = 0,
    var atUserList: List<String> = emptyList(),
    var quoteInfo: MessageQuoteInfo? = null,
    var isPinned: Boolean = false,
    var needReadReceipt: Boolean = false,
    var readReceiptInfo: MessageReceipt? = null,
    var isExtensionEnabled: Boolean = false,
    var extensionList: List<MessageExtension> = emptyList(),
    var reactionList: List<MessageReaction> = emptyList(),
    var revokerInfo: UserProfile? = null,
    var revokeReason: String? = null,
    var offlinePushInfo: OfflinePushInfo? = null,
    internal var rawMessage: V2TIMMessage? = null
) : Parcelable
