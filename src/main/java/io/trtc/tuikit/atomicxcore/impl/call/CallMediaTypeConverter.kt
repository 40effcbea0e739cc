package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import io.trtc.tuikit.atomicxcore.api.call.CallEndReason
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType

/**
 * Engine media type to CallMediaType; Unknown and null give null.
 */
object CallMediaTypeConverter {
    @JvmStatic
    fun convert(mediaType: TUICallDefine.MediaType?): CallMediaType? = when (mediaType) {
        TUICallDefine.MediaType.Audio -> CallMediaType.Audio
        TUICallDefine.MediaType.Video -> CallMediaType.Video
        else -> null
    }

    /** Engine end reason to CallEndReason by name; unknown or null gives Unknown. */
    @JvmStatic
    fun convert(reason: TUICallDefine.CallEndReason?): CallEndReason =
        CallEndReason.entries.firstOrNull { it.name == reason?.name } ?: CallEndReason.Unknown
}

internal fun TUICallDefine.MediaType?.convert(): CallMediaType? = CallMediaTypeConverter.convert(this)
