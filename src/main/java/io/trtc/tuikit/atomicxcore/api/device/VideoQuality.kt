/*
 * Maps integer resolution codes 1 to 4 onto video quality levels.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class VideoQuality(val value: Int) {

    QUALITY_360P(1),

    QUALITY_540P(2),

    QUALITY_720P(3),

    QUALITY_1080P(4);
    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): VideoQuality {
            // There is no UNKNOWN entry, so an unmatched code such as 0 parses as QUALITY_360P.
            return valueMap[value] ?: QUALITY_360P
        }
    }
}
