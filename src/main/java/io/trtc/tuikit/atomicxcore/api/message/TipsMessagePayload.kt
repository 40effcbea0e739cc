package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.parcelize.Parcelize

/**
 * Tips (prompt) message payload.
 *
 * @property groupTips The group tips carried by the message.
 */
@Parcelize
data class TipsMessagePayload(
    var groupTips: List<GroupTipsInfo>? = null
) : MessagePayload()
