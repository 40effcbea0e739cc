/*
 * Whether users take a seat freely or must apply for it first.
 */
package io.trtc.tuikit.atomicxcore.api.live

enum class TakeSeatMode {
    FREE,
    APPLY
}
