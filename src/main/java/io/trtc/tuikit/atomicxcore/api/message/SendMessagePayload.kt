package io.trtc.tuikit.atomicxcore.api.message

/**
 * Payload types for different message formats.
 */
sealed class SendMessagePayload {
    /**
     * Text message.
     *
     * @property text Message text content
     */
    data class TextSendMessagePayload(val text: String) : SendMessagePayload()

    /**
     * Audio message.
     *
     * @property audioFilePath Path to audio file
     * @property duration Audio duration
     */
    data class AudioSendMessagePayload(
        val audioFilePath: String,
        val duration: Int,
    ) : SendMessagePayload()

    /**
     * Image message.
     *
     * @property imagePath Path to image file
     * @property imageWidth Image width
     * @property imageHeight Image height
     */
    data class ImageSendMessagePayload(
        val imagePath: String,
        val imageWidth: Int = 0,
        val imageHeight: Int = 0
    ) : SendMessagePayload()

    /**
     * Video message.
     *
     * @property videoFilePath Path to video file
     * @property videoType Video file type/format
     * @property duration Video duration
     * @property snapshotPath Path to thumbnail image
     * @property snapshotWidth Thumbnail width
     * @property snapshotHeight Thumbnail height
     */
    data class VideoSendMessagePayload(
        val videoFilePath: String,
        val videoType: String,
        val duration: Int,
        val snapshotPath: String,
        val snapshotWidth: Int = 0,
        val snapshotHeight: Int = 0
    ) : SendMessagePayload()

    /**
     * Face/sticker message.
     *
     * @property index Face index identifier
     * @property data Face data
     */
    data class FaceSendMessagePayload(
        val index: Int,
        val data: String
    ) : SendMessagePayload()

    /**
     * File message.
     *
     * @property filePath Path to file
     * @property fileName File name
     * @property fileSize File size
     */
    data class FileSendMessagePayload(
        val filePath: String,
        val fileName: String,
        val fileSize: Int = 0
    ) : SendMessagePayload()

    /**
     * Custom message.
     *
     * @property customData Custom data content
     * @property description Message description
     * @property extensionInfo Extension information
     */
    data class CustomSendMessagePayload(
        val customData: String,
        val description: String? = null,
        val extensionInfo: String? = null
    ) : SendMessagePayload()
}
