/*
 * Turns call engine callbacks into updates on a shared CallStoreImpl, covering the callInfo,
 * participantList, selfParticipant, extraInfoMap and deviceStatusMap flows. Incoming and begun
 * calls switch the StoreFactory scene to CALL under the call id, and incoming calls seed
 * participants as Waiting. onCallBegin marks the local user Accept and posts a duration timer to a
 * background looper, while per-user events update or remove single participants. The end,
 * not-connected, kicked-offline and signature-expired paths all finish with
 * CallStoreImpl.resetState, and the first two notify listenerHub before it. Each participant list
 * built here is copied into a LinkedHashSet, so insertion order survives every update.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import android.os.Handler
import android.os.HandlerThread
import com.tencent.cloud.tuikit.engine.call.TUICallDefine.CallEndReason
import com.tencent.cloud.tuikit.engine.call.TUICallDefine.CallObserverExtraInfo
import com.tencent.cloud.tuikit.engine.call.TUICallDefine.MediaType
import com.tencent.cloud.tuikit.engine.call.TUICallObserver
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.NetworkQualityInfo
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.impl.common.SceneType
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import kotlinx.coroutines.flow.update

internal class CallEventObserver(
    private val callStore: CallStoreImpl,
) : TUICallObserver() {

    /**
     * Keeps the existing CallInfo and copies only the ids, media type and start time into it. A
     * null callId or missing extra info falls back to empty strings.
     */
    override fun onCallBegin(callId: String?, callMediaType: MediaType?, callExtraInfo: CallObserverExtraInfo?) {
        CallLogger.log(0, "onCallBegin, callId: $callId mediaType: $callMediaType info: $callExtraInfo")

        StoreFactory.shared.switchScene(callId ?: "", SceneType.CALL)

        callStore.callInfo.update {
            it.copy(
                callId = callId ?: "",
                roomId = callExtraInfo?.roomId?.strRoomId ?: "",
                chatGroupId = callExtraInfo?.chatGroupId ?: "",
                mediaType = callMediaType.convert(),
                startTime = System.currentTimeMillis(),
            )
        }
        callStore.participantList.update { current ->
            current.map {
                // Only the entry whose id matches the local user changes to Accept. If the local
                // user is not in the list, nothing is added.
                if (it.id == callStore.selfParticipant.value.id) {
                    it.copy(status = CallParticipantStatus.Accept)
                } else {
                    it
                }
            }.toCollection(LinkedHashSet())
        }
        // selfParticipant is a separate flow from participantList, so the local user's status has
        // to be set in both places.
        callStore.selfParticipant.update {
            it.copy(status = CallParticipantStatus.Accept)
        }
        // The call duration timer runs on its own background thread
        if (callStore.handlerThread == null) {
            callStore.handlerThread = HandlerThread("call-duration-timer")
            callStore.handlerThread?.start()
            callStore.handler = Handler(callStore.handlerThread!!.looper)
        }
        // Each call begin posts a fresh CallDurationTimer built on the same store.
        val timer = CallDurationTimer(callStore)
        callStore.handler?.post(timer)
    }

    override fun onCallEnd(
        callId: String?,
        callMediaType: MediaType?,
        reason: CallEndReason?,
        userId: String?,
        totalTime: Long,
        callExtraInfo: CallObserverExtraInfo?,
    ) {
        CallLogger.log(
            0,
            "onCallEnd, callId: $callId mediaType: $callMediaType " +
                "reason: $reason userId: $userId totalTime: $totalTime info: $callExtraInfo",
        )

        // destroyRoom runs first, then the listeners receive the end event, and resetState runs
        // only after that.
        StoreFactory.shared.destroyRoom(callId ?: "")
        callStore.listenerHub.notify(
            CallEndedEvent(
                callId = callId,
                callMediaType = callMediaType,
                reason = reason,
                userId = userId,
            ),
        )
        CallStoreImpl.resetState(callStore)
    }

    override fun onCallMediaTypeChanged(oldCallMediaType: MediaType, newCallMediaType: MediaType) {
        CallLogger.log(0, "onCallMediaTypeChanged, oldMediaType: $oldCallMediaType newMediaType: $newCallMediaType")

        // Returning the same instance when the types match leaves the StateFlow value equal, so
        // collectors see no new emission.
        callStore.callInfo.update {
            if (oldCallMediaType != newCallMediaType) it.copy(mediaType = newCallMediaType.convert()) else it
        }
    }

    override fun onCallNotConnected(
        callId: String?,
        callMediaType: MediaType?,
        reason: CallEndReason?,
        userId: String?,
        callExtraInfo: CallObserverExtraInfo?,
    ) {
        CallLogger.log(
            0,
            "onCallNotConnected, callId: $callId mediaType: $callMediaType " +
                "reason: $reason userId: $userId info: $callExtraInfo",
        )

        // Listeners receive the not-connected event before resetState runs. No room is destroyed
        // on this path, unlike onCallEnd.
        callStore.listenerHub.notify(
            CallNotConnectedEvent(
                callId = callId,
                callMediaType = callMediaType,
                reason = reason,
                userId = userId,
            ),
        )
        CallStoreImpl.resetState(callStore)
    }

    override fun onCallReceived(
        callId: String?,
        callerId: String?,
        calleeIdList: List<String?>?,
        callMediaType: MediaType?,
        callExtraInfo: CallObserverExtraInfo?,
    ) {
        CallLogger.log(
            0,
            "onCallReceived, callId: $callId callerId: $callerId " +
                "calleeIdList: $calleeIdList mediaType: $callMediaType info: $callExtraInfo",
        )

        // An Unknown media type, or a null or empty callee list, ends the handler before any scene
        // switch or state change.
        if (MediaType.Unknown == callMediaType || calleeIdList.isNullOrEmpty()) {
            CallLogger.log(2, "mediaType is unknown or calleeIdList is empty")
            return
        }

        // Calls with 9 or more callees are dropped. For example, 8 callees get through, but 9
        // return here with the store untouched.
        if (calleeIdList.size >= 9) {
            CallLogger.log(2, "The user is limited to 9. For larger conference calls, try using TUIRoomKit")
            return
        }

        StoreFactory.shared.switchScene(callId ?: "", SceneType.CALL)

        // The caller is marked Waiting only when its id is non-empty. Callee ids, including null
        // ones, are passed on to updateParticipantStatus as they are.
        if (!callerId.isNullOrEmpty()) {
            CallStoreImpl.updateParticipantStatus(
                callStore,
                callerId,
                CallParticipantStatus.Waiting,
            )
        }
        calleeIdList.forEach {
            CallStoreImpl.updateParticipantStatus(
                callStore,
                it,
                CallParticipantStatus.Waiting,
            )
        }
        callStore.selfParticipant.update {
            it.copy(status = CallParticipantStatus.Waiting)
        }

        // A fresh CallInfo replaces the previous value instead of copying it, so any field not set
        // below keeps the CallInfo default.
        val updated = CallInfo()
        if (!callId.isNullOrEmpty()) {
            updated.callId = callId
        }
        if (!callerId.isNullOrEmpty()) {
            updated.inviterId = callerId
        }
        if (callMediaType != null) {
            updated.mediaType = callMediaType.convert()
        }
        if (callExtraInfo?.roomId != null) {
            // When a room id object is present but its string form is null, roomId is set to an
            // empty string.
            updated.roomId = callExtraInfo.roomId.strRoomId ?: ""
        }
        if (callExtraInfo?.chatGroupId != null) {
            updated.chatGroupId = callExtraInfo.chatGroupId
        }
        // Null ids are dropped and duplicates collapse while the first-seen order is kept. For
        // example, ["a", null, "b", "a"] becomes {a, b}.
        updated.inviteeIds = calleeIdList.filterNotNull().toCollection(LinkedHashSet())
        callStore.callInfo.value = updated

        // Listeners are notified only after callInfo holds the new call.
        callStore.listenerHub.notify(
            CallReceivedEvent(callId = callId, callMediaType = callMediaType, callExtraInfo = callExtraInfo),
        )
    }

    override fun onKickedOffline() {
        CallLogger.log(0, "onKickedOffline")

        // Hangs up with no completion handler and then resets the store. The same two steps follow
        // onUserSigExpired.
        callStore.hangup(null)
        CallStoreImpl.resetState(callStore)
    }

    override fun onUserAudioAvailable(userId: String, isAudioAvailable: Boolean) {
        CallLogger.log(0, "onUserAudioAvailable, userId: $userId, isAudioAvailable: $isAudioAvailable")

        // This only changes participants that are already listed. An audio event for an unknown
        // user adds nobody, unlike onUserVideoAvailable.
        callStore.participantList.update { current ->
            current.map {
                // An entry is copied only when its microphone flag actually differs, so unchanged
                // entries keep their identity.
                if (it.id == userId && it.isMicrophoneOpened != isAudioAvailable) {
                    it.copy(isMicrophoneOpened = isAudioAvailable)
                } else {
                    it
                }
            }.toCollection(LinkedHashSet())
        }
        if (userId == callStore.selfParticipant.value.id &&
            callStore.selfParticipant.value.isMicrophoneOpened != isAudioAvailable
        ) {
            callStore.selfParticipant.update { it.copy(isMicrophoneOpened = isAudioAvailable) }
        }
    }

    /**
     * The userId is forwarded even when it is null or empty. onUserJoin filters those out.
     */
    override fun onUserInviting(userId: String?) {
        CallLogger.log(0, "onUserInviting, userId: $userId")

        CallStoreImpl.updateParticipantStatus(callStore, userId, CallParticipantStatus.Waiting)
    }

    override fun onUserJoin(userId: String?) {
        CallLogger.log(0, "onUserJoin, userId: $userId")

        // A null or empty id is ignored, so no blank participant is marked Accept.
        if (!userId.isNullOrEmpty()) {
            CallStoreImpl.updateParticipantStatus(callStore, userId, CallParticipantStatus.Accept)
        }
    }

    override fun onUserLeave(userId: String?) {
        CallLogger.log(0, "onUserLeave, userId: $userId")

        // Leaving, line busy, no response and reject all go through the same removeParticipant
        // path.
        CallStoreImpl.removeParticipant(callStore, userId)
    }

    override fun onUserLineBusy(userId: String?) {
        CallLogger.log(0, "onUserLineBusy, userId: $userId")

        CallStoreImpl.removeParticipant(callStore, userId)
    }

    /**
     * Quality changes are not logged, and a null or empty list leaves the map untouched.
     */
    override fun onUserNetworkQualityChanged(networkQualityList: List<NetworkQualityInfo>?) {
        if (!networkQualityList.isNullOrEmpty()) {
            // The copied map keeps entries for users missing from this report. If the same user
            // appears twice, the later entry wins.
            callStore.extraInfoMap.update { current ->
                val newMap = current.toMutableMap()
                networkQualityList.forEach { networkQualityInfo ->
                    val userId = networkQualityInfo.userId
                    // This when is an expression over the engine enum, so every engine quality
                    // value needs a branch here.
                    val qualityValue = when (networkQualityInfo.quality) {
                        TUICommonDefine.NetworkQuality.UNKNOWN -> NetworkQuality.UNKNOWN
                        TUICommonDefine.NetworkQuality.EXCELLENT -> NetworkQuality.EXCELLENT
                        TUICommonDefine.NetworkQuality.GOOD -> NetworkQuality.GOOD
                        TUICommonDefine.NetworkQuality.POOR -> NetworkQuality.POOR
                        TUICommonDefine.NetworkQuality.BAD -> NetworkQuality.BAD
                        TUICommonDefine.NetworkQuality.VERY_BAD -> NetworkQuality.VERY_BAD
                        TUICommonDefine.NetworkQuality.DOWN -> NetworkQuality.DOWN
                    }
                    newMap[userId] = qualityValue
                }
                newMap
            }
        }
    }

    override fun onUserNoResponse(userId: String?) {
        CallLogger.log(0, "onUserNoResponse, userId: $userId")

        CallStoreImpl.removeParticipant(callStore, userId)
    }

    override fun onUserReject(userId: String?) {
        CallLogger.log(0, "onUserReject, userId: $userId")

        CallStoreImpl.removeParticipant(callStore, userId)
    }

    override fun onUserSigExpired() {
        CallLogger.log(0, "onUserSigExpired")

        callStore.hangup(null)
        CallStoreImpl.resetState(callStore)
    }

    override fun onUserVideoAvailable(userId: String, isVideoAvailable: Boolean) {
        CallLogger.log(0, "onUserVideoAvailable, userId: $userId, isVideoAvailable: $isVideoAvailable")

        // The local user's camera state lives in selfParticipant and is updated separately from
        // the list.
        if (userId == callStore.selfParticipant.value.id &&
            callStore.selfParticipant.value.isCameraOpened != isVideoAvailable
        ) {
            callStore.selfParticipant.update { it.copy(isCameraOpened = isVideoAvailable) }
        }
        // A video event for a user who is not yet listed inserts them, unlike the audio handler.
        if (callStore.participantList.value.any { it.id == userId }) {
            callStore.participantList.update { current ->
                current.map {
                    if (it.id == userId && it.isCameraOpened != isVideoAvailable) {
                        it.copy(isCameraOpened = isVideoAvailable)
                    } else {
                        it
                    }
                }.toCollection(LinkedHashSet())
            }
        } else {
            // The new entry carries only the id and camera state, and all other fields keep
            // CallParticipantInfo defaults.
            val newParticipant = CallParticipantInfo(id = userId, isCameraOpened = isVideoAvailable)
            callStore.participantList.update { current -> (current + newParticipant).toCollection(LinkedHashSet()) }
        }
    }

    override fun onUserVoiceVolumeChanged(volumeMap: MutableMap<String?, Int?>?) {
        if (volumeMap != null) {
            // The whole volume map is replaced rather than merged, so users missing from this
            // report drop out. A null map is ignored.
            callStore.deviceStatusMap.value = volumeMap
        }
    }
}
