package io.trtc.tuikit.atomicxcore.api.message

/**
 * value is an explicit integer code, set apart from the ordinal.
 */
enum class MessageForwardType(val value: Int) {
    SEPARATE(0), // Forward separately
    MERGED(1)    // Merge and forward
}
