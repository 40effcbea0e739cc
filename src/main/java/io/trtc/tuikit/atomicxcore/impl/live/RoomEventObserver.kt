/*
 * Turns room engine callbacks about seat requests, seat changes and audio state into updates of
 * CoGuestStoreImpl state, then notifies the store's host or guest listeners. A seat application
 * comes in as a request. It is added to the applicant list and cached under the sender's ID. It
 * leaves through either a cancellation or a processing event, and both of those call
 * removeGuestRequests. An invitation is kept as the single pending hostInvitation, which a
 * cancellation clears.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import kotlinx.coroutines.flow.update

/**
 * Routes TUIRoomObserver events to CoGuestStoreImpl state and listeners.
 */
internal class RoomEventObserver(private val store: CoGuestStoreImpl) : TUIRoomObserver() {

    /**
     * Only seat applications and seat invitations are handled; any other request action is
     * ignored.
     */
    override fun onRequestReceived(request: TUIRoomDefine.Request) {
        when (request.requestAction) {
            TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT -> {
                // The list is copied and then reassigned so the flow emits a new value. A user who
                // applies twice appears twice in the list, while requestCache keeps only their
                // latest request.
                val applicants = store._applicants.value.toMutableList()
                applicants.add(RoomUserInfoMapper.toLiveUserInfo(request.fromUser))
                store._applicants.value = applicants
                store.requestCache[request.fromUser.userId] = request
                store.hostListeners.notify(GuestApplicationReceivedNotifier(request, store))
            }
            TUIRoomDefine.RequestAction.INVITE_TO_TAKE_SEAT -> {
                // Only one invitation is held, so a new one replaces any earlier one.
                store.hostInvitation = request
                store.guestListeners.notify(HostInvitationReceivedNotifier(request, store))
            }
            else -> {}
        }
    }

    override fun onRequestCancelled(request: TUIRoomDefine.Request, operateUser: TUIRoomDefine.UserInfo) {
        when (request.requestAction) {
            TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT -> {
                // Uses the same removal by applicant ID as onRequestProcessed.
                store.removeGuestRequests(request.fromUser.userId)
                store.hostListeners.notify(GuestApplicationCancelledEvent(store, request))
            }
            TUIRoomDefine.RequestAction.INVITE_TO_TAKE_SEAT -> {
                store.hostInvitation = null
                store.guestListeners.notify(HostInvitationCancelledNotifier(store, request))
            }
            else -> {}
        }
    }

    override fun onRequestProcessed(request: TUIRoomDefine.Request, operateUser: TUIRoomDefine.UserInfo) {
        when (request.requestAction) {
            TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT -> {
                store.removeGuestRequests(request.fromUser.userId)
                // The user who processed the request is passed on to host listeners together with
                // the request.
                store.hostListeners.notify(GuestProcessedByOtherHostNotifier(store, request, operateUser))
            }
            else -> {}
        }
    }

    override fun onKickedOffSeat(seatIndex: Int, operateUser: TUIRoomDefine.UserInfo, extensionInfo: String) {
        // Only notifies guest listeners, passing the seat index and the operator; no store state
        // changes here.
        store.guestListeners.notify(KickedOffSeatEvent(store, seatIndex, operateUser))
    }

    override fun onSeatListChanged(
        roomId: String,
        seatList: List<TUIRoomDefine.SeatInfo>,
        newlySeatedUsers: List<TUIRoomDefine.SeatInfo>,
        newlyLeftUsers: List<TUIRoomDefine.SeatInfo>
    ) {
        // Seat updates for any room other than this store's liveID are ignored.
        if (roomId != store.liveID) {
            return
        }
        store.updateSeatStates(seatList)
    }

    override fun onUserAudioStateChanged(
        userId: String,
        hasAudio: Boolean,
        reason: TUIRoomDefine.ChangeReason
    ) {
        // Tracks which users currently report audio.
        if (hasAudio) {
            store.userVoiceMap.add(userId)
        } else {
            store.userVoiceMap.remove(userId)
        }
        // Sync micStatus in seatList
        val voiceStatus = if (hasAudio) DeviceStatus.ON else DeviceStatus.OFF
        // For example, if user u1 turns audio off, only entries whose userID is u1 are rewritten
        // to OFF, and every other entry is kept as is.
        store._seatList.update { list ->
            list.map { if (it.userID == userId) it.copy(microphoneStatus = voiceStatus) else it }
        }
    }
}
