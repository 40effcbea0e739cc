/*
 * Kind of content a message carries, from text and media to merged, tips and stream.
 */
package io.trtc.tuikit.atomicxcore.api.message

enum class MessageType {
    UNKNOWN,
    TEXT,
    IMAGE,
    AUDIO,
    VIDEO,
    FILE,
    FACE,
    CUSTOM,
    MERGED,
    TIPS,
    STREAM
}
