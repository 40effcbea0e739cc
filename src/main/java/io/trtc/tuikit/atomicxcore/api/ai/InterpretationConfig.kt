package io.trtc.tuikit.atomicxcore.api.ai

/**
 * 同声传译配置
 *
 * 用于配置同声传译的参数，包括音色等。
 */
data class InterpretationConfig(
    /**
     * 音色选择
     * 默认为女声
     */
    var voice: InterpretationVoice = InterpretationVoice.FEMALE
)
