/*
 * Updates the owner's live summary from engine statistics pushes, copying only the counters whose
 * modify flag is listed and ignoring pushes for any other room.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager

internal class LiveStatisticsObserver(private val owner: LiveSummaryStoreImpl) : TUILiveListManager.Observer() {
    override fun onLiveStatisticsChanged(
        liveId: String?,
        statisticData: TUILiveListManager.LiveStatisticsData,
        modifyFlagList: List<TUILiveListManager.LiveStatisticsModifyFlag>
    ) {
        // Pushes for any room other than the owner's are dropped without touching the summary.
        if (liveId != owner.liveID) return
        // Works on a copy, so the current summary stays unchanged until the single assignment
        // below publishes all changed counters at once.
        val current = owner.summaryFlow.value.copy()
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_VIEWERS)) {
            current.totalViewers = statisticData.totalViewers
        }
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_GIFTS_SENT)) {
            current.totalGiftsSent = statisticData.totalGiftsSent
        }
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_GIFT_COINS)) {
            current.totalGiftCoins = statisticData.totalGiftCoins
        }
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_UNIQUE_GIFT_SENDERS)) {
            // The engine's totalUniqueGiftSenders is stored under the summary's differently named
            // totalGiftUniqueSenders.
            current.totalGiftUniqueSenders = statisticData.totalUniqueGiftSenders
        }
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_LIKES_RECEIVED)) {
            current.totalLikesReceived = statisticData.totalLikesReceived
        }
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_MESSAGE_COUNT)) {
            // The engine's totalMessageCount is stored under the summary's differently named
            // totalMessageSent.
            current.totalMessageSent = statisticData.totalMessageCount
        }
        owner.summaryFlow.value = current
    }
}
