package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.parcelize.Parcelize

/**
 * Custom message payload
 */
@Parcelize
data class CustomMessagePayload(
    /** Custom business data (required) */
    var customData: String,

    /** Message description */
    var description: String? = null,

    /** Extension information */
    var extensionInfo: String? = null,
) : MessagePayload()
