/*
 * Immutable, parcelable record of one call: SDK credentials, room and call IDs, both parties, call
 * type and direction. Being Parcelable lets it ride in an Intent or Bundle; isIncomingConnected
 * defaults to false.
 */
package com.chat.rtc.trtc

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TrtcCallSession(
    val sdkAppId: Int,
    val userId: String,
    val userSig: String,
    val strRoomId: String,
    val callId: String,
    val loginUid: String,
    val peerUid: String,
    val peerName: String,
    val callType: Int,
    val isCaller: Boolean,
    val isIncomingConnected: Boolean = false
) : Parcelable
