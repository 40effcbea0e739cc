package io.trtc.tuikit.atomicxcore.api.conversation

/**
 * AT_ALL_AT_ME's value 3 is the bitwise or of AT_ME's 1 and AT_ALL's 2.
 */
enum class GroupAtType(val value: Int) {
    /**
     * AtMe message.
     * It indicates that the current message contains an @ mention addressed to the current user.
     */
    AT_ME(1),

    /**
     * AtAll message.
     * It indicates that the current message contains an @ mention addressed to everyone.
     */
    AT_ALL(2),

    /**
     * AtAllAtMe message.
     * It indicates that the current message contains both @ALL and @Me(current user).
     */
    AT_ALL_AT_ME(3);

    companion object {
        private val valueMap: Map<Int, GroupAtType> =
            entries.toTypedArray().associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): GroupAtType {
            return valueMap[value] ?: AT_ME
        }
    }
}
