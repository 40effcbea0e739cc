package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.parcelize.Parcelize

/**
 * File message payload
 */
@Parcelize
data class FileMessagePayload(
    /** File name */
    var fileName: String? = null,

    /** File size */
    var fileSize: Int = 0,

    /** File path */
    var filePath: String? = null,

    /** File URL */
    var fileURL: String? = null,
) : MessagePayload()
