/*
 * Maps the integer codes 0–2 to AllowType constants through a lookup built once from entries, and
 * parse turns any unknown code, such as 7, into NEED_CONFIRM.
 */
package io.trtc.tuikit.atomicxcore.api.login

enum class AllowType(val value: Int) {
    ALLOW_ANY(0),
    NEED_CONFIRM(1),
    DENY_ANY(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): AllowType {
            return valueMap[value] ?: NEED_CONFIRM
        }
    }
}
