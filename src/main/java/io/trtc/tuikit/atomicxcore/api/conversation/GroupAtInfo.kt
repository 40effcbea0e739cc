package io.trtc.tuikit.atomicxcore.api.conversation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable for passing between Android components. atType holds the parsed enum, not the raw
 * integer.
 */
@Parcelize
data class GroupAtInfo(
    /// Sequence number of the message.
    val msgSeq: Long,

    /// Type of the group @ message.
    val atType: GroupAtType
) : Parcelable
