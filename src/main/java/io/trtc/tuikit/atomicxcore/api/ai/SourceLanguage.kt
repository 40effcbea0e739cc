package io.trtc.tuikit.atomicxcore.api.ai

/**
 * 源语言类型
 */
enum class SourceLanguage(val value: String) {
    /** 中英文 */
    CHINESE_ENGLISH("zh_en"),
    /** 中文普通话 */
    CHINESE("zh"),
    /** 英语 */
    ENGLISH("en"),
    /** 粤语 */
    CANTONESE("zh-yue"),
    /** 越南语 */
    VIETNAMESE("vi"),
    /** 日语 */
    JAPANESE("ja"),
    /** 韩语 */
    KOREAN("ko"),
    /** 印尼语 */
    INDONESIAN("id"),
    /** 泰语 */
    THAI("th"),
    /** 葡萄牙语 */
    PORTUGUESE("pt"),
    /** 土耳其语 */
    TURKISH("tr"),
    /** 阿拉伯语 */
    ARABIC("ar"),
    /** 西班牙语 */
    SPANISH("es"),
    /** 印地语 */
    HINDI("hi"),
    /** 法语 */
    FRENCH("fr"),
    /** 马来语 */
    MALAY("ms"),
    /** 菲律宾语 */
    FILIPINO("fil"),
    /** 德语 */
    GERMAN("de"),
    /** 意大利语 */
    ITALIAN("it"),
    /** 俄语 */
    RUSSIAN("ru")
}
