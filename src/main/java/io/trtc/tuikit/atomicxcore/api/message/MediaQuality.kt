/*
 * Three quality levels, each holding a fixed integer code from 0 to 2.
 */
package io.trtc.tuikit.atomicxcore.api.message

/**
 * Media quality choice.
 */
enum class MediaQuality(val value: Int) {
    THUMBNAIL(0),
    STANDARD(1),
    ORIGINAL(2);
}
