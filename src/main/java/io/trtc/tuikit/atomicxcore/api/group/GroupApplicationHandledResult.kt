/*
 * Maps integer codes to an application's refused or agreed outcome, looked up through a
 * value-keyed map.
 */
package io.trtc.tuikit.atomicxcore.api.group

enum class GroupApplicationHandledResult(val value: Int) {
    REFUSED(0),
    AGREED(1);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): GroupApplicationHandledResult {
            // Unknown codes fall back to REFUSED, e.g. parse(5).
            return valueMap[value] ?: REFUSED
        }
    }
}
