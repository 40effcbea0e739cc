/*
 * Carries the original, large and thumbnail variants of an image, each as a local path and a URL,
 * plus the original image's width, height and size.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageMessagePayload(
    var originalImageWidth: Int = 0,
    var originalImageHeight: Int = 0,
    var originalImageSize: Int = 0,
    var originalImagePath: String? = null,
    var originalImageURL: String? = null,
    var largeImagePath: String? = null,
    var largeImageURL: String? = null,
    var thumbImagePath: String? = null,
    var thumbImageURL: String? = null
) : MessagePayload(), Parcelable
