/*
 * Enumerates the languages text can be translated into, each holding a short language code string
 * in value.
 */
package io.trtc.tuikit.atomicxcore.api.ai

/**
 * 翻译目标语言类型
 */
enum class TranslationLanguage(val value: String) {
    /**
     * SourceLanguage options such as CANTONESE, TURKISH and HINDI have no entry here.
     */
    CHINESE("zh"),
    ENGLISH("en"),
    VIETNAMESE("vi"),
    JAPANESE("ja"),
    KOREAN("ko"),
    INDONESIAN("id"),
    THAI("th"),
    PORTUGUESE("pt"),
    ARABIC("ar"),
    SPANISH("es"),
    FRENCH("fr"),
    MALAY("ms"),
    GERMAN("de"),
    ITALIAN("it"),
    RUSSIAN("ru")
}
