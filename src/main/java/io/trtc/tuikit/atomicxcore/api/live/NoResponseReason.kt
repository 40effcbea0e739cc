/*
 * Why a request got no response: it timed out or already exists.
 */
package io.trtc.tuikit.atomicxcore.api.live

enum class NoResponseReason(val value: Int) {
    TIMEOUT(0),
    ALREADY_EXIST(1)
}
