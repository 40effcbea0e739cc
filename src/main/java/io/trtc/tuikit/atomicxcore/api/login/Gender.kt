/*
 * Maps the integer codes 0–2 to Gender constants through a map built once, and parse turns any
 * unknown code, such as -1, into UNKNOWN.
 */
package io.trtc.tuikit.atomicxcore.api.login

enum class Gender(val value: Int) {
    UNKNOWN(0),
    MALE(1),
    FEMALE(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): Gender {
            return valueMap[value] ?: UNKNOWN
        }
    }
}
