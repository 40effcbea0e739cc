package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.parcelize.Parcelize

/**
 * Audio message payload
 */
@Parcelize
data class AudioMessagePayload(
    /** Audio file size */
    var audioSize: Int = 0,

    /** Audio duration */
    var audioDuration: Int = 0,

    /** Audio file path */
    var audioPath: String? = null,

    /** Audio file URL */
    var audioURL: String? = null,

    /** ASR (Automatic Speech Recognition) language */
    var asrLanguage: String? = null,

    /** ASR (Automatic Speech Recognition) text content */
    var asrText: String? = null,
) : MessagePayload()
