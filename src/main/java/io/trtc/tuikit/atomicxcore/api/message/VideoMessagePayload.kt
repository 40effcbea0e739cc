package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.parcelize.Parcelize

/**
 * Video message payload.
 *
 * @property videoSnapshotWidth The video thumbnail width.
 * @property videoSnapshotHeight The video thumbnail height.
 * @property videoSnapshotPath The local path of the video thumbnail.
 * @property videoSnapshotURL The remote URL of the video thumbnail.
 * @property videoType The video format.
 * @property videoSize The video file size.
 * @property videoDuration The video duration.
 * @property videoPath The local video file path.
 * @property videoURL The remote video URL.
 */
@Parcelize
data class VideoMessagePayload(
    var videoSnapshotWidth: Int = 0,
    var videoSnapshotHeight: Int = 0,
    var videoSnapshotPath: String? = null,
    var videoSnapshotURL: String? = null,
    var videoType: String? = null,
    var videoSize: Int = 0,
    var videoDuration: Int = 0,
    var videoPath: String? = null,
    var videoURL: String? = null
) : MessagePayload()
