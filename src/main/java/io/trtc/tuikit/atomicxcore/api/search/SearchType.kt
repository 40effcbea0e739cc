/*
 * Maps each search category to a fixed integer code.
 */
package io.trtc.tuikit.atomicxcore.api.search

import kotlin.jvm.JvmStatic

enum class SearchType(val value: Int) {
    FRIEND(0),
    GROUP(1),
    GROUP_MEMBER(2),
    MESSAGE(3);

    companion object {
        private val valueMap: Map<Int, SearchType> = entries.associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): SearchType? = valueMap[value]
    }
}
