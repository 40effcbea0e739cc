package io.trtc.tuikit.atomicxcore.api.call

/**
 * Optional parameters of a call: the room to hold it in and the chat group it belongs to.
 */
data class CallParams(
    var roomId: String? = null,
    var chatGroupId: String? = null
)
