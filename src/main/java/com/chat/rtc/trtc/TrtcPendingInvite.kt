/*
 * Parcelable invite data passed to the incoming-call screen through its intent.
 */
package com.chat.rtc.trtc

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TrtcPendingInvite(
    val fromUid: String,
    val fromName: String,
    val callType: Int,
    val callId: String,
    val strRoomId: String
) : Parcelable
