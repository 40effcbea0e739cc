/*
 * Maps 0, 1 and 2 to AUTO, ENABLE and DISABLE; parse falls back to AUTO for any unlisted integer.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class MirrorType(val value: Int) {
    AUTO(0),
    ENABLE(1),
    DISABLE(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): MirrorType {
            return valueMap[value] ?: AUTO
        }
    }
}
