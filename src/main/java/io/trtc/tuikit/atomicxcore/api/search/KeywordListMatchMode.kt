package io.trtc.tuikit.atomicxcore.api.search

/**
 * Keyword List Match Mode
 *
 * Specifies how the keywords of a keyword list are matched
 */
enum class KeywordListMatchMode(val value: Int) {
    /** OR mode: match if any keyword matches */
    OR(0),

    /** AND mode: match if all specified keywords match */
    AND(1);

    companion object {
        /**
         * Maps each raw value to its entry, built once, so 1 maps to AND; unmatched values give
         * null here.
         */
        private val valueMap = entries.associateBy { it.value }

        /** Unknown values fall back to [OR] */
        @JvmStatic
        internal fun parse(value: Int): KeywordListMatchMode = valueMap[value] ?: OR
    }
}
