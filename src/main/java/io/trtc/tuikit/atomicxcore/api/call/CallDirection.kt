/*
 * Which way a call went, as recorded on CallInfo; Unknown is the default.
 */
package io.trtc.tuikit.atomicxcore.api.call

enum class CallDirection {
    Unknown,
    Missed,
    Incoming,
    Outgoing
}
