package io.trtc.tuikit.atomicxcore.api.ai

/**
 * 同声传译音色
 */
enum class InterpretationVoice(val value: String) {
    /** 女声 */
    FEMALE("female"),
    /** 男声 */
    MALE("male")
}
