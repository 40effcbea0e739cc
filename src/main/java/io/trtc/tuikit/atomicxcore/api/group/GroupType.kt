package io.trtc.tuikit.atomicxcore.api.group

/**
 * The kind of an IM group, by the SDK's group type name.
 */
enum class GroupType(val value: String) {
    WORK("Work"),
    PUBLIC("Public"),
    MEETING("Meeting"),
    AVCHATROOM("AVChatRoom"),
    COMMUNITY("Community");

    companion object {
        /** Unknown names are read as WORK. */
        @JvmStatic
        fun parse(value: String): GroupType = entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: WORK
    }
}
