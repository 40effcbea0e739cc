/*
 * The codes are not contiguous (UNLOGIN is 3 and LOGINED is 1), so parse(0) or parse(2) falls back
 * to UNLOGIN.
 */
package io.trtc.tuikit.atomicxcore.api.login

enum class LoginStatus(val value: Int) {
    UNLOGIN(3),
    LOGINED(1);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): LoginStatus {
            return valueMap[value] ?: UNLOGIN
        }
    }
}
