/*
 * Mirrors live-room store state into the LiveData fields of a LiveCoreViewDefine.CoreState.
 * Construction launches a main-dispatcher coroutine that hands its scope and this manager to
 * LiveStoreInitializer. Each collect function suspends on one store flow and copies every
 * emission, converted to room user or seat types, into the matching roomState field. liveId is
 * shared: collectCurrentLive writes it and collectSeatList reads it.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class LiveRoomStateManager {
    /**
     * The single state holder that views read; every collector writes into one of its LiveData
     * fields.
     */
    val roomState = LiveCoreViewDefine.CoreState()
    /**
     * Read by collectSeatList at each seat-list emission, so seats mapped before the first
     * current-live emission carry this initial value.
     */
    internal var liveId: String = ""
    /**
     * Assigned in init, so reading it after construction never throws; it is the coroutine
     * launched there.
     */
    lateinit var job: Job

    init {
        // Dispatchers.Main keeps the LiveData writes on the main thread, where
        // MutableLiveData.value must be set.
        job = CoroutineScope(Dispatchers.Main).launch {
            LiveStoreInitializer(this, this@LiveRoomStateManager).initialize()
        }
    }

    /**
     * Copies a one-off snapshot. Fields are typed as LiveData, so each is cast to MutableLiveData,
     * and the cast throws ClassCastException if the object is not one.
     */
    fun applyLiveInfo(liveInfo: LiveInfo) {
        (roomState.roomState.roomId as MutableLiveData<String>).value = liveInfo.liveID
        (roomState.roomState.ownerInfo as MutableLiveData<TUIRoomDefine.UserInfo>).value =
            LiveUserInfoConverter.toRoomUserInfo(liveInfo.liveOwner)
        (roomState.roomState.maxCoGuestCount as MutableLiveData<Int>).value = liveInfo.maxSeatCount
    }

    /**
     * Like every collector here, it does not return until the flow completes, so each needs its
     * own coroutine.
     */
    internal suspend fun collectFrontCamera(deviceManager: DeviceStore) {
        deviceManager.deviceState.isFrontCamera.collect { isFront ->
            roomState.isFrontCamera.value = isFront
        }
    }

    /**
     * Stores liveID before updating the room fields, so later seat-list emissions convert with the
     * current live; unlike applyLiveInfo, it leaves maxCoGuestCount unchanged.
     */
    internal suspend fun collectCurrentLive(liveListManager: LiveListStore) {
        liveListManager.liveState.currentLive.collect { currentLive ->
            liveId = currentLive.liveID
            (roomState.roomState.roomId as MutableLiveData<String>).value = currentLive.liveID
            (roomState.roomState.ownerInfo as MutableLiveData<TUIRoomDefine.UserInfo>).value =
                LiveUserInfoConverter.toRoomUserInfo(currentLive.liveOwner)
        }
    }

    /**
     * Each seat is converted with the liveId held at emission time, not when collection started.
     */
    private suspend fun collectSeatList(coGuestManager: LiveSeatStore) {
        coGuestManager.liveSeatState.seatList.collect { seatList ->
            roomState.seatList.value = seatList.map { it.toRoomSeatInfo(liveId) }
        }
    }

    private suspend fun collectApplicants(coGuestManager: CoGuestStore) {
        coGuestManager.coGuestState.applicants.collect { applicants ->
            roomState.applySeatUserList.value = applicants.map { LiveUserInfoConverter.toRoomUserInfo(it) }
        }
    }

    internal suspend fun collectInvitees(coGuestManager: CoGuestStore) {
        coGuestManager.coGuestState.invitees.collect { invitees ->
            roomState.sentGuestApplications.value = invitees.map { LiveUserInfoConverter.toRoomUserInfo(it) }
        }
    }

    private suspend fun collectConnectedUserList(coGuestManager: CoGuestStore) {
        coGuestManager.coGuestState.connected.collect { connectedUserList ->
            roomState.linkedAudienceList.value = connectedUserList.map { it.toRoomUserInfo() }
        }
    }

    /**
     * A null applicant writes null, clearing any previously received request.
     */
    internal suspend fun collectCoHostApplicant(coHostManager: CoHostStore) {
        coHostManager.coHostState.applicant.collect { applicant ->
            roomState.connectionRequestReceived.value = applicant?.toRoomUserInfo()
        }
    }

    internal suspend fun collectCoHostInvitees(coHostManager: CoHostStore) {
        coHostManager.coHostState.invitees.collect { invitees ->
            roomState.connectionRequests.value = invitees.map { it.toRoomUserInfo() }
        }
    }

    /**
     * Replaces the whole connection list on every emission rather than merging it.
     */
    internal suspend fun collectCoHostConnected(coHostManager: CoHostStore) {
        coHostManager.coHostState.connected.collect { connectedUserList ->
            roomState.connectionList.value = connectedUserList.map { it.toRoomUserInfo() }
        }
    }

    internal suspend fun collectCurrentBattleInfo(battleManager: BattleStore) {
        battleManager.battleState.currentBattleInfo.collect { battleInfo ->
            roomState.battleInfo.value = battleInfo
        }
    }

    internal suspend fun collectBattleUsers(battleStore: BattleStore) {
        battleStore.battleState.battleUsers.collect { battleUsers ->
            roomState.battleUserList.value = battleUsers.toRoomUserInfoList()
        }
    }

    /**
     * Camera ON maps to true and any other status to false.
     */
    internal suspend fun collectCameraStatus(settings: DeviceStore) {
        settings.deviceState.cameraStatus.collect { status ->
            roomState.isCameraOpened.value = status == DeviceStatus.ON
        }
    }

    /**
     * Microphone ON is reported as audio publishing permission; any other status reports false.
     */
    internal suspend fun collectMicrophoneStatus(inputDeviceStore: DeviceStore) {
        inputDeviceStore.deviceState.microphoneStatus.collect { status ->
            roomState.hasAudioStreamPublishingPermission.value = status == DeviceStatus.ON
        }
    }

    /**
     * Writes the same isCameraOpened field from the same cameraStatus flow as collectCameraStatus.
     */
    internal suspend fun collectCameraOpened(deviceStore: DeviceStore) {
        deviceStore.deviceState.cameraStatus.collect { status ->
            roomState.isCameraOpened.value = status == DeviceStatus.ON
        }
    }

}
