/*
 * Forwards each overridden IM SDK message callback to the wrapped listener at once, on the thread
 * that delivered it, with the arguments unchanged, nulls included. Only the callbacks overridden
 * here reach the wrapped listener. Any other V2TIMAdvancedMsgListener callback keeps the base
 * class behaviour and is not forwarded.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageExtension
import com.tencent.imsdk.v2.V2TIMMessageReactionChangeInfo
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMUserFullInfo

/**
 * The message listener registered with the IM SDK: passes every message event on to the message
 * list's own listener.
 */
class AdvancedMsgListenerProxy(private val listener: V2TIMAdvancedMsgListener) : V2TIMAdvancedMsgListener() {
    /**
     * Each method returns whatever the wrapped listener returns, so this proxy adds no filtering
     * or ordering of its own.
     */
    override fun onRecvNewMessage(msg: V2TIMMessage?) = listener.onRecvNewMessage(msg)

    override fun onRecvMessageModified(msg: V2TIMMessage?) = listener.onRecvMessageModified(msg)

    /**
     * The revoking user and the reason may be null, and the wrapped listener must handle that.
     */
    override fun onRecvMessageRevoked(msgID: String?, operateUser: V2TIMUserFullInfo?, reason: String?) =
        listener.onRecvMessageRevoked(msgID, operateUser, reason)

    override fun onRecvMessageReadReceipts(receiptList: MutableList<V2TIMMessageReceipt>?) =
        listener.onRecvMessageReadReceipts(receiptList)

    override fun onRecvMessageReactionsChanged(changeInfos: MutableList<V2TIMMessageReactionChangeInfo>?) =
        listener.onRecvMessageReactionsChanged(changeInfos)

    override fun onRecvMessageExtensionsChanged(msgID: String?, extensions: MutableList<V2TIMMessageExtension>?) =
        listener.onRecvMessageExtensionsChanged(msgID, extensions)

    override fun onRecvMessageExtensionsDeleted(msgID: String?, extensionKeys: MutableList<String>?) =
        listener.onRecvMessageExtensionsDeleted(msgID, extensionKeys)

    /**
     * Pinning and unpinning both arrive here and differ only in isPinned.
     */
    override fun onGroupMessagePinned(groupID: String?, message: V2TIMMessage?, isPinned: Boolean, opUser: V2TIMGroupMemberInfo?) =
        listener.onGroupMessagePinned(groupID, message, isPinned, opUser)
}
