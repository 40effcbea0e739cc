/*
 * Maps integer conversation types to enum constants. parse looks the value up in a prebuilt map
 * and returns null for any unlisted value.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

enum class ConversationType(val value: Int) {
    /// Unknown
    UNKNOWN(0),

    /// C2C conversation
    C2C(1),

    /// Group conversation
    GROUP(2);

    companion object {
        private val valueMap: Map<Int, ConversationType> = values().associateBy { it.value }

        @JvmStatic
        internal fun parse(value: Int): ConversationType? {
            return valueMap[value]
        }
    }
}
