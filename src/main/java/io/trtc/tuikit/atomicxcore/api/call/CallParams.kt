package io.trtc.tuikit.atomicxcore.api.call

/**
 * Optional parameters of a call: the room to hold it in and the chat group it belongs to.
 */
data class CallParams(
    val roomId: String? = null,
    val chatGroupId: String? = null
)
