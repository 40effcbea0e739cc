package io.trtc.tuikit.atomicxcore.api.ai

/**
 * 语音转文字配置
 *
 * 控制识别结果的翻译功能。
 */
data class TranscriptionConfig(
    /**
     * 是否启用翻译。
     *
     * 默认为 `false`。
     */
    var enableTranslation: Boolean = false
)
