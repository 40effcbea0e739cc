package io.trtc.tuikit.atomicxcore.api.message

/**
 * Every field has a default, so SendMessageOption() means no @ users, no quote, no read receipt,
 * no extension, not online-only and no offline push.
 */
data class SendMessageOption(
    /**
     * @Description The list of @ users.
     */
    val atUserList: List<String>? = null,

    /**
     * @Description The quoted message
     */
    val quotedMessage: MessageInfo? = null,

    /**
     * @Description Whether the sender needs a read receipt.
     */
    val needReadReceipt: Boolean = false,

    /**
     * @Description Whether message extension is enabled
     */
    val isExtensionEnabled: Boolean = false,

    /**
     * @Description Whether the message is sent only to online users.
     */
    val onlineUserOnly: Boolean = false,

    /**
     * @Description The offline push information.
     */
    val offlinePushInfo: OfflinePushInfo? = null
)
