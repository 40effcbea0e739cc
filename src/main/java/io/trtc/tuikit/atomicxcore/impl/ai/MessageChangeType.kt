package io.trtc.tuikit.atomicxcore.impl.ai

/**
 * How a transcriber message-list event changes the list: whole list, one added, removed or
 * replaced.
 */
enum class MessageChangeType(val value: Int) {
    FULL(1),
    ADD(2),
    REMOVE(3),
    REPLACE(4);

    companion object {
        /** null for a value no change type carries. */
        @JvmStatic
        fun fromValue(value: Int?): MessageChangeType? = entries.firstOrNull { it.value == value }
    }
}
