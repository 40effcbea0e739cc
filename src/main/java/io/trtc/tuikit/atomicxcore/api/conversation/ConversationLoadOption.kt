package io.trtc.tuikit.atomicxcore.api.conversation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable, so an option can travel in an Intent or Bundle.
 */
@Parcelize
data class ConversationLoadOption(
    /// Number of conversations to fetch per batch.
    /// Recommended value: 100.
    var count: Int = 100,
    /// Filter conversations by mark type.
    /// null means load all conversations; non-null loads only conversations with the specified mark.
    var markType: ConversationMarkType? = null
) : Parcelable
