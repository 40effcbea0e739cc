/*
 * Sealed parcelable base for message content, so payloads can pass through Android Parcels.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
sealed class MessagePayload : Parcelable {
}
