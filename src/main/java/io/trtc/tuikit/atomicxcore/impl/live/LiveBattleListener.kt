/*
 * Turns room engine battle events into changes to BattleStoreImpl's state and into listener
 * notifications. Score, join, exit, start and end events first write battleListState,
 * battleMapState or battleInfoState, then log, then notify through listenerRegistry. Request
 * events only log and notify. Each write assigns a new list, map or BattleInfo instead of changing
 * the current one in place.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo

internal class LiveBattleListener(
    private val store: BattleStoreImpl
) : TUILiveBattleManager.Observer() {

    /**
     * Replaces the whole score map with userId-to-score pairs from this update. A null list clears
     * the map to empty, a repeated userId keeps its last score, and battleId is not used.
     */
    override fun onBattleScoreChanged(battleId: String?, list: List<TUILiveBattleManager.BattleUser>?) {
        val scoreMap = list?.associate { it.userId to it.score } ?: emptyMap()
        store.battleMapState.value = (scoreMap)
    }

    override fun onUserJoinBattle(battleID: String, battleUser: TUILiveBattleManager.BattleUser) {
        // Appends the joining user to the end of the participant list. No check is made for a user
        // who is already in the list.
        store.battleListState.value = (store.battleListState.value).plus(battleUser.toSeatUserInfo())
        store.logger.log(0, "Listener: onUserJoinBattle called")
        store.listenerRegistry.notify(UserJoinBattleNotifier(battleID, battleUser))
    }

    override fun onUserExitBattle(battleID: String, battleUser: TUILiveBattleManager.BattleUser) {
        // Removes the user by ID from both the participant list and the score map, so a departed
        // user keeps no score. An unknown ID leaves both unchanged.
        store.battleListState.value = (store.battleListState.value.filter { it.userID != battleUser.userId })
        store.battleMapState.value = (store.battleMapState.value.filterKeys { it != battleUser.userId })
        store.logger.log(0, "Listener: onUserExitBattle called")
        store.listenerRegistry.notify(UserExitBattleNotifier(battleID, battleUser))
    }

    override fun onBattleStarted(battleInfo: TUILiveBattleManager.BattleInfo) {
        val inviter = battleInfo.inviter.toSeatUserInfo()
        val seatList = battleInfo.inviteeList.map { it.toSeatUserInfo() }
        // The list is rebuilt with the inviter first, followed by the invitees in their given
        // order. For example, inviter A with invitees B and C gives [A, B, C].
        store.battleListState.value = (listOf(inviter, *seatList.toTypedArray()))
        store.battleInfoState.value = (BattleInfo(
            battleId = battleInfo.battleId,
            config = BattleConfig(
                duration = battleInfo.config.duration,
                needResponse = battleInfo.config.needResponse,
                extensionInfo = battleInfo.config.extensionInfo
            ),
            startTime = battleInfo.startTime,
            endTime = battleInfo.endTime
        ))
        store.logger.log(0, "Listener: onBattleStarted called")
        // Listeners receive the inviter and a new ArrayList copy of the invitee seat list.
        store.listenerRegistry.notify(BattleStartedNotifier(store, inviter, ArrayList(seatList)))
    }

    override fun onBattleEnded(
        battleInfo: TUILiveBattleManager.BattleInfo,
        reason: TUILiveBattleManager.BattleStoppedReason?
    ) {
        // Ending a battle resets the participants to empty and the battle info to a default
        // BattleInfo. The score map is left as it is.
        store.battleListState.value = (emptyList())
        store.battleInfoState.value = (BattleInfo())
        store.logger.log(0, "Listener: onBattleEnded called")
        store.listenerRegistry.notify(BattleEndedEvent(battleInfo, reason))
    }

    override fun onBattleRequestReceived(
        battleInfo: TUILiveBattleManager.BattleInfo,
        inviter: TUILiveBattleManager.BattleUser,
        invitee: TUILiveBattleManager.BattleUser
    ) {
        store.logger.log(0, "Listener: onBattleRequestReceived called")
        store.listenerRegistry.notify(BattleRequestReceivedEvent(battleInfo, inviter, invitee))
    }

    override fun onBattleRequestCancelled(
        battleInfo: TUILiveBattleManager.BattleInfo,
        inviter: TUILiveBattleManager.BattleUser?,
        invitee: TUILiveBattleManager.BattleUser?
    ) {
        store.logger.log(0, "Listener: onBattleRequestCancelled called")
        // The elvis returns are evaluated before notify runs. If the inviter or the invitee is
        // null, the method ends after the log line and no listener is notified.
        store.listenerRegistry.notify(BattleRequestCancelledEvent(battleInfo, inviter ?: return, invitee ?: return))
    }

    override fun onBattleRequestAccept(
        battleInfo: TUILiveBattleManager.BattleInfo,
        inviter: TUILiveBattleManager.BattleUser?,
        invitee: TUILiveBattleManager.BattleUser?
    ) {
        store.logger.log(0, "Listener: onBattleRequestAccept called")
        // This uses the same null handling as the cancelled case: if either party is missing, no
        // notification is sent.
        store.listenerRegistry.notify(BattleRequestAcceptedEvent(battleInfo, inviter ?: return, invitee ?: return))
    }

    override fun onBattleRequestReject(
        battleInfo: TUILiveBattleManager.BattleInfo,
        inviter: TUILiveBattleManager.BattleUser?,
        invitee: TUILiveBattleManager.BattleUser?
    ) {
        store.logger.log(0, "Listener: onBattleRequestReject called")
        // A null inviter or invitee skips the notification here too.
        store.listenerRegistry.notify(BattleRequestRejectNotifier(battleInfo, inviter ?: return, invitee ?: return))
    }

    override fun onBattleRequestTimeout(
        battleInfo: TUILiveBattleManager.BattleInfo,
        inviter: TUILiveBattleManager.BattleUser?,
        invitee: TUILiveBattleManager.BattleUser?
    ) {
        store.logger.log(0, "Listener: onBattleRequestTimeout called")
        // The timeout notifier is sent only when both parties are present.
        store.listenerRegistry.notify(BattleRequestTimeoutNotifier(battleInfo, inviter ?: return, invitee ?: return))
    }
}
