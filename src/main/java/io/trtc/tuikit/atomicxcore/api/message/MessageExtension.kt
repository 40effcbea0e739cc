/*
 * Parcelable key-value pair of mutable, nullable strings that setExtensions accepts.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class MessageExtension(
    var extensionKey: String? = null,
    var extensionValue: String? = null
) : Parcelable
