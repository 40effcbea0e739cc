package io.trtc.tuikit.atomicxcore.api.message

/**
 * Forward message option
 *
 * @see MessageForwardType
 * @see MergedForwardInfo
 * @see SendMessageOption
 */
data class ForwardMessageOption(
    /** Forward type; SEPARATE by default */
    var forwardType: MessageForwardType = MessageForwardType.SEPARATE,

    /** Merged forward info */
    var mergedForwardInfo: MergedForwardInfo? = null,

    /** Send config */
    var sendMessageOption: SendMessageOption? = null,
)
