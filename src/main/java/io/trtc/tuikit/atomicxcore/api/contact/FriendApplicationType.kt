/*
 * Maps friend-application directions to integer codes and back through a lookup map built from the
 * entries.
 */
package io.trtc.tuikit.atomicxcore.api.contact

enum class FriendApplicationType(val value: Int) {
    RECEIVED(1),
    SENT(2),
    BOTH(3);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): FriendApplicationType {
            // Unknown codes, such as 0 or 7, fall back to RECEIVED.
            return valueMap[value] ?: RECEIVED
        }
    }
}
