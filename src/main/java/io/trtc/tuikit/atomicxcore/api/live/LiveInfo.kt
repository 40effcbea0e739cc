/*
 * Holds the properties of one live session, each with a default, so an empty instance can be built
 * and then filled in field by field. A nested bit-flag enum names individual properties by single
 * bits.
 */
package io.trtc.tuikit.atomicxcore.api.live

/**
 * liveOwner and createTime are val, so they are fixed at construction and change only through
 * copy(); every other field is a mutable var.
 */
data class LiveInfo(
    var liveID: String = "",
    var liveName: String = "",
    var status: LiveState = LiveState.RUNNING,
    var notice: String = "",
    var isMessageDisable: Boolean = false,
    var isPublicVisible: Boolean = true,
    @Deprecated(
        message = "Deprecated since 3.7, use seatTemplate instead. This parameter will be automatically resolved internally."
    )
    var isSeatEnabled: Boolean = true,
    var keepOwnerOnSeat: Boolean = false,
    @Deprecated(
        message = "Deprecated since 3.7, use seatTemplate instead. This parameter will be automatically resolved internally."
    )
    var maxSeatCount: Int = 0,
    var seatMode: TakeSeatMode = TakeSeatMode.APPLY,
    var seatTemplate: SeatLayoutTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats,
    @Deprecated(
        message = "Deprecated since 3.7, use seatTemplate instead. This parameter will be automatically resolved internally."
    )
    var seatLayoutTemplateID: Int = 600,
    var coverURL: String = "",
    var backgroundURL: String = "",
    var categoryList: List<Int> = emptyList(),
    var activityStatus: Int = 0,
    val liveOwner: LiveUserInfo = LiveUserInfo(),
    val createTime: Long = 0,
    var totalViewerCount: Int = 0,
    var isGiftEnabled: Boolean = true,
    var metaData: Map<String, String> = emptyMap()
) {
    /**
     * Each entry other than NONE is one bit of rawValue, so several can be OR-ed into a single Int
     * mask, while NONE (0) adds nothing. Example: LIVE_NAME or NOTICE gives 1 or 2 = 3.
     */
    enum class ModifyFlag(val rawValue: Int) {
        NONE(0),
        LIVE_NAME(1 shl 0),
        NOTICE(1 shl 1),
        IS_MESSAGE_DISABLE(1 shl 2),
        IS_PUBLIC_VISIBLE(1 shl 5),
        SEAT_MODE(1 shl 6),
        COVER_URL(1 shl 7),
        BACKGROUND_URL(1 shl 8),
        CATEGORY_LIST(1 shl 9),
        ACTIVITY_STATUS(1 shl 10),
        /**
         * This entry and SEAT_TEMPLATE share bit 11 (2048), so a mask holding that bit cannot tell
         * them apart.
         */
        SEAT_LAYOUT_TEMPLATE_ID(1 shl 11),
        SEAT_TEMPLATE(1 shl 11),
    }
}
