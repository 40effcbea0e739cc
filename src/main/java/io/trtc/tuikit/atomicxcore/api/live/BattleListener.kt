package io.trtc.tuikit.atomicxcore.api.live

/**
 * Every callback has an empty body, so a subclass overrides only the events it handles and the
 * rest are ignored. Request callbacks carry both the inviter's and the invitee's seat info for the
 * given battleID, while join and exit carry a single user. onBattleStarted receives the whole
 * invitee list, and onBattleEnded may pass a null reason, so overrides must cope with a missing
 * reason.
 */
abstract class BattleListener {

    /**
     * Battle request received.
     *
     * @param battleID Battle unique identifier
     * @param inviter Inviter's seat user info
     * @param invitee Invitee's seat user info
     */
    open fun onBattleRequestReceived(
        battleID: String,
        inviter: SeatUserInfo,
        invitee: SeatUserInfo
    ) {
    }

    /**
     * Battle request was cancelled.
     *
     * @param battleID Battle unique identifier
     * @param inviter Inviter's seat user info
     * @param invitee Invitee's seat user info
     */
    open fun onBattleRequestCancelled(
        battleID: String,
        inviter: SeatUserInfo,
        invitee: SeatUserInfo
    ) {
    }

    /**
     * Battle request was accepted.
     *
     * @param battleID Battle unique identifier
     * @param inviter Inviter's seat user info
     * @param invitee Invitee's seat user info
     */
    open fun onBattleRequestAccept(
        battleID: String,
        inviter: SeatUserInfo,
        invitee: SeatUserInfo
    ) {
    }

    /**
     * Battle request was rejected.
     *
     * @param battleID Battle unique identifier
     * @param inviter Inviter's seat user info
     * @param invitee Invitee's seat user info
     */
    open fun onBattleRequestReject(
        battleID: String,
        inviter: SeatUserInfo,
        invitee: SeatUserInfo
    ) {
    }

    /**
     * Battle request timed out.
     *
     * @param battleID Battle unique identifier
     * @param inviter Inviter's seat user info
     * @param invitee Invitee's seat user info
     */
    open fun onBattleRequestTimeout(
        battleID: String,
        inviter: SeatUserInfo,
        invitee: SeatUserInfo
    ) {
    }

    /**
     * User joined battle.
     *
     * @param battleID Battle unique identifier
     * @param battleUser Seat info of the user
     */
    open fun onUserJoinBattle(battleID: String, battleUser: SeatUserInfo) {
    }

    /**
     * User exited battle.
     *
     * @param battleID Battle unique identifier
     * @param battleUser Seat info of the user
     */
    open fun onUserExitBattle(battleID: String, battleUser: SeatUserInfo) {
    }

    /**
     * Battle started.
     *
     * @param battleInfo Battle information
     * @param inviter Inviter information
     * @param invitees Invitee list
     */
    open fun onBattleStarted(
        battleInfo: BattleInfo,
        inviter: SeatUserInfo,
        invitees: List<SeatUserInfo>
    ) {
    }

    /**
     * Battle ended.
     *
     * @param battleInfo Battle information
     * @param reason End reason
     */
    open fun onBattleEnded(battleInfo: BattleInfo, reason: BattleEndedReason?) {
    }
}
