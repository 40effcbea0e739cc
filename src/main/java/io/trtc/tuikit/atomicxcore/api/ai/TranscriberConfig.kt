package io.trtc.tuikit.atomicxcore.api.ai

/**
 * Transcriber 配置（已弃用，请使用 TranscriptionConfig 或 InterpretationConfig）
 *
 * @see TranscriptionConfig
 * @see InterpretationConfig
 */
@Deprecated("Use TranscriptionConfig or InterpretationConfig instead")
data class TranscriberConfig(
    /**
     * 源语言
     */
    var sourceLanguage: SourceLanguage = SourceLanguage.CHINESE_ENGLISH,
    /**
     * 目标语言列表
     */
    val translationLanguages: MutableList<TranslationLanguage> = mutableListOf()
)
