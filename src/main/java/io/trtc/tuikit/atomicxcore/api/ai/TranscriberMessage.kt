package io.trtc.tuikit.atomicxcore.api.ai

/**
 * Realtime message data class with speaker info, original text, translations, timestamp, and completion status
 */
data class TranscriberMessage(
    /** Segment ID */
    val segmentId: String,
    /** Speaker user ID */
    var speakerUserId: String = "",
    /** Speaker user name */
    var speakerUserName: String = "",
    /** Original text */
    var sourceText: String = "",
    /** Translation results, key is target language, value is translated text */
    val translationTexts: MutableMap<TranslationLanguage, String> = mutableMapOf(),
    /** Timestamp */
    var timestamp: Long = 0,
    /** Whether the message is completed, false means still receiving subsequent messages */
    var isCompleted: Boolean = false
)
