/*
 * Audio or video call, each with a fixed integer code: 0 and 1.
 */
package io.trtc.tuikit.atomicxcore.api.call

enum class CallMediaType(val value: Int) {
    Audio(0),
    Video(1)
}
