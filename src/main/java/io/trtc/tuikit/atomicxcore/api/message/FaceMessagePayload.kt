package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.parcelize.Parcelize

/**
 * Face/sticker message payload
 */
@Parcelize
data class FaceMessagePayload(
    /** Index of the face sticker */
    var faceIndex: Int = 0,

    /** Raw face data */
    var faceData: String? = null,
) : MessagePayload()
