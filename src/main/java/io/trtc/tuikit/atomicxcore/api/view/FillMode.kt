/*
 * Fill modes with integer codes; parse falls back to FILL for an unknown code, so parse(7) returns
 * FILL.
 */
package io.trtc.tuikit.atomicxcore.api.view

enum class FillMode(val value: Int) {
    FILL(0),

    FIT(1);

    companion object {
        private val valueMap = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): FillMode {
            return valueMap[value] ?: FILL
        }
    }
}
