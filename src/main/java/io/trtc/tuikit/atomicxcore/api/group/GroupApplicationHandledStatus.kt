/*
 * Maps integer codes to who, if anyone, handled an application, looked up through a value-keyed
 * map.
 */
package io.trtc.tuikit.atomicxcore.api.group

enum class GroupApplicationHandledStatus(val value: Int) {
    UNHANDLED(0),
    BY_OTHER(1),
    BY_MYSELF(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): GroupApplicationHandledStatus {
            // Unrecognized codes, such as -1, default to UNHANDLED.
            return valueMap[value] ?: UNHANDLED
        }
    }
}
