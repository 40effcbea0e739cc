/*
 * Converts live room data in both directions between the engine's TUILiveListManager.LiveInfo and
 * the public LiveInfo model. Incoming nulls become empty strings or an empty list. Seat layouts
 * travel as integer template IDs on the engine side and as SeatLayoutTemplate values on the public
 * side, mapped by toLiveInfo and toTemplateId. A stored ID of 600 gets special treatment: outbound
 * code, and isAudioOrKaraoke, replace it with the ID derived from seatTemplate. getSeatCount
 * supplies seat counts only for the audio and karaoke templates.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.TakeSeatMode

internal object LiveInfoConverter {

    /**
     * Builds the public model field by field. isGiftEnabled is always true and metaData always
     * empty, whatever the engine sent.
     */
    fun toLiveInfo(liveInfo: TUILiveListManager.LiveInfo): LiveInfo {
        val ownerInfo = LiveUserInfo().apply {
            userID = liveInfo.ownerId ?: ""
            userName = liveInfo.ownerName ?: ""
            avatarURL = liveInfo.ownerAvatarUrl ?: ""
        }

        return LiveInfo(
            liveID = liveInfo.roomId ?: "",
            liveName = liveInfo.name ?: "",
            notice = liveInfo.notice ?: "",
            isMessageDisable = liveInfo.isMessageDisableForAllUser,
            isPublicVisible = liveInfo.isPublicVisible,
            isSeatEnabled = liveInfo.isSeatEnabled,
            keepOwnerOnSeat = liveInfo.keepOwnerOnSeat,
            maxSeatCount = liveInfo.maxSeatCount,
            seatMode = when (liveInfo.seatMode) {
                TUIRoomDefine.SeatMode.FREE_TO_TAKE -> TakeSeatMode.FREE
                TUIRoomDefine.SeatMode.APPLY_TO_TAKE -> TakeSeatMode.APPLY
            },
            seatTemplate = when (liveInfo.seatLayoutTemplateId) {
                // Any ID not listed falls back to VideoDynamicGrid9Seats. seatLayoutTemplateID
                // still keeps the raw number, so the two fields can disagree.
                600 -> SeatLayoutTemplate.VideoDynamicGrid9Seats
                601 -> SeatLayoutTemplate.VideoDynamicFloat7Seats
                602 -> SeatLayoutTemplate.VideoLeftFocus9Seats
                603 -> SeatLayoutTemplate.VideoUniformGrid9Seats
                800 -> SeatLayoutTemplate.VideoFixedGrid9Seats
                801 -> SeatLayoutTemplate.VideoFixedFloat7Seats
                200 -> SeatLayoutTemplate.VideoLandscape4Seats
                201 -> SeatLayoutTemplate.VideoLandscape10Seats
                604 -> SeatLayoutTemplate.VideoPortrait10Seats
                // These two templates carry their seat count, copied from maxSeatCount. For
                // example, ID 70 with maxSeatCount 6 gives AudioSalon(6).
                70 -> SeatLayoutTemplate.AudioSalon(liveInfo.maxSeatCount)
                50 -> SeatLayoutTemplate.Karaoke(liveInfo.maxSeatCount)
                else -> SeatLayoutTemplate.VideoDynamicGrid9Seats
            },
            seatLayoutTemplateID = liveInfo.seatLayoutTemplateId,
            coverURL = liveInfo.coverUrl ?: "",
            backgroundURL = liveInfo.backgroundUrl ?: "",
            categoryList = liveInfo.categoryList ?: emptyList(),
            activityStatus = liveInfo.activityStatus,
            liveOwner = ownerInfo,
            createTime = liveInfo.createTime,
            totalViewerCount = liveInfo.viewCount,
            isGiftEnabled = true,
            metaData = emptyMap()
        )
    }

    /**
     * Picks the outgoing template ID in priority order. A SEAT_TEMPLATE flag wins and derives the
     * ID from seatTemplate. Otherwise a SEAT_LAYOUT_TEMPLATE_ID flag sends seatLayoutTemplateID
     * unchanged. Otherwise the 600 rule below applies. A null flag list behaves like an empty one.
     */
    fun toTuiLiveInfo(liveInfo: LiveInfo, modifyFlagList: List<LiveInfo.ModifyFlag>?): TUILiveListManager.LiveInfo {
        val templateId: Int = when {
            modifyFlagList?.contains(LiveInfo.ModifyFlag.SEAT_TEMPLATE) == true -> {
                toTemplateId(liveInfo.seatTemplate)
            }
            modifyFlagList?.contains(LiveInfo.ModifyFlag.SEAT_LAYOUT_TEMPLATE_ID) == true -> {
                liveInfo.seatLayoutTemplateID
            }
            else -> {
                // A stored 600 gives way to the template-derived ID: 600 with Karaoke(8) yields
                // 50. Any other stored ID, such as 70, is sent as is.
                if (liveInfo.seatLayoutTemplateID == 600) {
                    toTemplateId(liveInfo.seatTemplate)
                } else {
                    liveInfo.seatLayoutTemplateID
                }
            }
        }

        return TUILiveListManager.LiveInfo().apply {
            roomId = liveInfo.liveID
            name = liveInfo.liveName
            notice = liveInfo.notice
            isMessageDisableForAllUser = liveInfo.isMessageDisable
            isPublicVisible = liveInfo.isPublicVisible
            // Always sent as true, regardless of the input's isSeatEnabled.
            isSeatEnabled = true
            seatLayoutTemplateId = templateId
            // A count of zero is replaced by the template's own count. AudioSalon(6) gives 6,
            // while video templates give 0, so 0 is sent.
            maxSeatCount = if (liveInfo.maxSeatCount == 0) {
                getSeatCount(liveInfo.seatTemplate)
            } else {
                liveInfo.maxSeatCount
            }
            seatMode = when (liveInfo.seatMode) {
                TakeSeatMode.FREE -> TUIRoomDefine.SeatMode.FREE_TO_TAKE
                TakeSeatMode.APPLY -> TUIRoomDefine.SeatMode.APPLY_TO_TAKE
            }
            // 视频模板下，屏蔽 keepOwnerOnSeat 字段
            keepOwnerOnSeat = when (liveInfo.seatTemplate) {
                // Only AudioSalon and Karaoke pass the caller's keepOwnerOnSeat through.
                SeatLayoutTemplate.VideoDynamicGrid9Seats,
                SeatLayoutTemplate.VideoDynamicFloat7Seats,
                SeatLayoutTemplate.VideoLeftFocus9Seats,
                SeatLayoutTemplate.VideoUniformGrid9Seats,
                SeatLayoutTemplate.VideoFixedGrid9Seats,
                SeatLayoutTemplate.VideoFixedFloat7Seats,
                SeatLayoutTemplate.VideoLandscape4Seats,
                SeatLayoutTemplate.VideoLandscape10Seats,
                SeatLayoutTemplate.VideoPortrait10Seats -> true
                else -> liveInfo.keepOwnerOnSeat
            }
            coverUrl = liveInfo.coverURL
            backgroundUrl = liveInfo.backgroundURL
            categoryList = liveInfo.categoryList
            activityStatus = liveInfo.activityStatus
            ownerId = liveInfo.liveOwner.userID
            ownerName = liveInfo.liveOwner.userName
            ownerAvatarUrl = liveInfo.liveOwner.avatarURL
            createTime = liveInfo.createTime
            viewCount = liveInfo.totalViewerCount
            // The nested RoomInfo repeats the owner, name and seat settings. It takes
            // keepOwnerOnSeat straight from the input and maxSeatCount from getSeatCount alone,
            // without the zero fallback used above.
            roomInfo = TUIRoomDefine.RoomInfo().apply {
                roomId = liveInfo.liveID
                ownerId = liveInfo.liveOwner.userID
                ownerName = liveInfo.liveOwner.userName
                ownerAvatarUrl = liveInfo.liveOwner.avatarURL
                name = liveInfo.liveName
                isMessageDisableForAllUser = liveInfo.isMessageDisable
                isSeatEnabled = true
                keepOwnerOnSeat = liveInfo.keepOwnerOnSeat
                maxSeatCount = getSeatCount(liveInfo.seatTemplate)
                seatMode = if (liveInfo.seatMode == TakeSeatMode.FREE) {
                    TUIRoomDefine.SeatMode.FREE_TO_TAKE
                } else {
                    TUIRoomDefine.SeatMode.APPLY_TO_TAKE
                }
                createTime = liveInfo.createTime
            }
        }
    }

    /**
     * Inverse of the ID table in toLiveInfo. The when has no else, so a new SeatLayoutTemplate
     * subtype fails to compile until it gets an entry here and in getSeatCount.
     */
    fun toTemplateId(template: SeatLayoutTemplate): Int {
        return when (template) {
            is SeatLayoutTemplate.VideoDynamicGrid9Seats -> 600
            is SeatLayoutTemplate.VideoDynamicFloat7Seats -> 601
            is SeatLayoutTemplate.VideoLeftFocus9Seats -> 602
            is SeatLayoutTemplate.VideoUniformGrid9Seats -> 603
            is SeatLayoutTemplate.VideoFixedGrid9Seats -> 800
            is SeatLayoutTemplate.VideoFixedFloat7Seats -> 801
            is SeatLayoutTemplate.VideoLandscape4Seats -> 200
            is SeatLayoutTemplate.VideoLandscape10Seats -> 201
            is SeatLayoutTemplate.VideoPortrait10Seats -> 604
            is SeatLayoutTemplate.AudioSalon -> 70
            is SeatLayoutTemplate.Karaoke -> 50
        }
    }

    /**
     * All nine video templates return 0. Only AudioSalon and Karaoke return a count, their own
     * seatCount.
     */
    fun getSeatCount(template: SeatLayoutTemplate): Int {
        return when (template) {
            is SeatLayoutTemplate.VideoDynamicGrid9Seats,
            is SeatLayoutTemplate.VideoDynamicFloat7Seats,
            is SeatLayoutTemplate.VideoLeftFocus9Seats,
            is SeatLayoutTemplate.VideoUniformGrid9Seats,
            is SeatLayoutTemplate.VideoFixedGrid9Seats,
            is SeatLayoutTemplate.VideoFixedFloat7Seats,
            is SeatLayoutTemplate.VideoLandscape4Seats,
            is SeatLayoutTemplate.VideoLandscape10Seats,
            is SeatLayoutTemplate.VideoPortrait10Seats -> 0
            is SeatLayoutTemplate.AudioSalon -> template.seatCount
            is SeatLayoutTemplate.Karaoke -> template.seatCount
        }
    }

    /**
     * Resolves the ID with the same 600 rule as the fallback in toTuiLiveInfo, then checks for 70
     * or 50. ID 600 with AudioSalon(4) is true; ID 601 with a Karaoke template is false.
     */
    fun isAudioOrKaraoke(info: LiveInfo): Boolean {
        val templateId = if (info.seatLayoutTemplateID == 600) {
            toTemplateId(info.seatTemplate)
        } else {
            info.seatLayoutTemplateID
        }
        return templateId == 70 || templateId == 50
    }
}
