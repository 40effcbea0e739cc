package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Offline-push settings sent with a message.
 */
@Parcelize
class OfflinePushInfo : Parcelable
