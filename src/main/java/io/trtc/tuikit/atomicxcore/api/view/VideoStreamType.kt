package io.trtc.tuikit.atomicxcore.api.view

import kotlin.jvm.JvmStatic

/**
 * Video stream type - defines which video stream to render.
 */
enum class VideoStreamType(val value: Int) {
    /** Camera video stream */
    CAMERA(0),

    /** Screen sharing video stream */
    SCREEN(1);

    /**
     * Unknown values fall back to CAMERA, so parse(7) returns CAMERA rather than failing.
     */
    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): VideoStreamType = valueMap[value] ?: CAMERA
    }
}
