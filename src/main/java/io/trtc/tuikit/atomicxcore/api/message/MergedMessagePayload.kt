/*
 * Parcelable payload with a title, empty by default, and a nullable abstract list.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MergedMessagePayload(
    var title: String = "",
    var abstractList: List<String>? = null
) : MessagePayload(), Parcelable
