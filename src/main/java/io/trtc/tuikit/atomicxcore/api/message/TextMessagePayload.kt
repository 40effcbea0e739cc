package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.parcelize.Parcelize

/**
 * Text message payload.
 *
 * @property text The text content.
 * @property translatedText Translation results.
 * @property translateLanguage The language of the translation.
 */
@Parcelize
data class TextMessagePayload(
    var text: String = "",
    var translateLanguage: String? = null,
    var translatedText: Map<String, String>? = null
) : MessagePayload()
