/*
 * Parcelable record of a quoted message, carrying its sender and an optional payload.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Every field has a default, so a no-argument instance can be built.
 */
@Parcelize
data class MessageQuoteInfo(
    var msgID: String = "",
    var status: MessageStatus = MessageStatus.INIT,
    var timestamp: Long = 0,
    var sequence: Long = 0,
    var sender: MessageSenderInfo = MessageSenderInfo(),
    var messageType: MessageType = MessageType.UNKNOWN,
    var messagePayload: MessagePayload? = null,
) : Parcelable
