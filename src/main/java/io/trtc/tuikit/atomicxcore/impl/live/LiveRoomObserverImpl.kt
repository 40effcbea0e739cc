/*
 * Listens to engine room events and keeps LiveListStoreImpl's current live in step with them. Room
 * dismissal, kick-out and signature expiry share a teardown path. First they turn live QoS off
 * unless the current live is audio or karaoke. Then they destroy the affected room through
 * StoreFactory.shared and reset liveInfoFlow to a blank VideoDynamicGrid9Seats LiveInfo. Dismissal
 * and kick-out also notify LiveListListeners through a notifier object. Being kicked offline only
 * turns QoS off, and metadata changes are merged into the current LiveInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver

import io.trtc.tuikit.atomicxcore.api.live.LiveEndedReason
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate

import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter
import io.trtc.tuikit.atomicxcore.impl.ai.LogWriter
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory

import org.json.JSONObject

/**
 * Engine Observer Implementation for TUIRoom events
 * 
 * Handles various room events including:
 * - Room dismissal
 * - Kicking off line
 * - Room kicking out
 * - Metadata changes
 * - User signature expiration
 */
internal class LiveRoomObserverImpl(
    private val store: LiveListStoreImpl
) : TUIRoomObserver() {
    
    /**
     * Receives events identified by key
     *
     * @param key Event key
     * @param data JSON event content
     */
    override fun on(key: String, data: String) {
        // Only the dismissal event is handled, and any other key is ignored.
        if ("onRoomDismissed" == key) {
            try {
                val json = JSONObject(data)
                val roomId = json.optString("roomId")
                // optString and optInt do not throw on a missing key. An absent string becomes
                // empty, and an absent or unparsable reason falls back to 2, which
                // LiveEndedReason.parse then maps.
                val reason = json.optInt("reason", 2)
                val message = json.optString("message")
                
                val liveInfo = store.liveInfoFlow.value
                // QoS is changed only while the store holds a live with an ID, and the check looks
                // at the store's live, not at the dismissed roomId.
                if (liveInfo.liveID.isNotEmpty()) {
                    if (!LiveInfoConverter.isAudioOrKaraoke(liveInfo)) {
                        store.setLiveQosEnabled(false)
                    }
                }
                StoreFactory.shared.destroyRoom(roomId)
                val currentLiveInfo = store.liveInfoFlow.value
                // The comparison means that dismissing some other room leaves the current live in
                // place.
                if (currentLiveInfo.liveID == roomId) {
                    store.liveInfoFlow.value = LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
                }
                
                val liveEndedReason = LiveEndedReason.parse(reason)
                store.listenerManager.notify(LiveEndedNotifier(roomId, liveEndedReason, message))
            } catch (e: Exception) {
                store.logger.sendLog(2, "parse onRoomDismissed error: ${e.message}")
            }
        }
    }

    /**
     * Called when kicked off line
     */
    override fun onKickedOffLine(message: String?) {
        LogWriter.logWithCheck("onKickedOffLine: message:", message, store.logger, "message", 0)
        // Unlike the other teardown events, this one neither destroys a room nor resets
        // liveInfoFlow.
        val liveInfo = store.liveInfoFlow.value
        if (!LiveInfoConverter.isAudioOrKaraoke(liveInfo)) {
            store.setLiveQosEnabled(false)
        }
    }

    /**
     * Called when kicked out of room
     */
    override fun onKickedOutOfRoom(roomID: String, reason: TUIRoomDefine.KickedOutOfRoomReason, message: String) {
        store.logger.sendLog(0, "onKickedOutOfRoom: roomID:$roomID, reason:$reason, message:$message")
        val liveInfo = store.liveInfoFlow.value
        if (!LiveInfoConverter.isAudioOrKaraoke(liveInfo)) {
            store.setLiveQosEnabled(false)
        }
        // This destroys the room identified by roomID. The reset below still needs the IDs
        // to match.
        StoreFactory.shared.destroyRoom(roomID)
        val currentLiveInfo = store.liveInfoFlow.value
        if (currentLiveInfo.liveID == roomID) {
            store.liveInfoFlow.value = LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
        }
        
        // Map reason to LiveKickedOutReason
        val liveReason = when (reason) {
            TUIRoomDefine.KickedOutOfRoomReason.BY_ADMIN -> {
                io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason.BY_ADMIN
            }
            TUIRoomDefine.KickedOutOfRoomReason.BY_LOGGED_ON_OTHER_DEVICE -> {
                io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason.BY_LOGGED_ON_OTHER_DEVICE
            }
            TUIRoomDefine.KickedOutOfRoomReason.BY_SERVER -> {
                io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason.BY_SERVER
            }
            TUIRoomDefine.KickedOutOfRoomReason.FOR_NETWORK_DISCONNECTED -> {
                io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason.FOR_NETWORK_DISCONNECTED
            }
            TUIRoomDefine.KickedOutOfRoomReason.FOR_JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE -> {
                io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason.FOR_JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE
            }
            TUIRoomDefine.KickedOutOfRoomReason.FOR_COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT -> {
                io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason.FOR_COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT
            }
        }
        
        // liveReason maps each engine reason to the LiveKickedOutReason constant of the same name.
        // Listeners are notified even when the kicked-out room is not the store's current live.
        store.listenerManager.notify(LiveKickedOutNotifier(roomID, liveReason, message))
    }

    /**
     * Called when room metadata changes
     */
    override fun onRoomMetadataChanged(key: String, value: String) {
        // Works on a copy of the map, so the key is added or overwritten there. copy() keeps every
        // other LiveInfo field, and the flow is assigned once per change.
        val newMetaData = store.liveInfoFlow.value.metaData.toMutableMap()
        newMetaData[key] = value
        store.liveInfoFlow.value = store.liveInfoFlow.value.copy(metaData = newMetaData)
    }

    /**
     * Called when user signature expires
     */
    override fun onUserSigExpired() {
        ErrorLogWriter.logWithCheck(store.logger, "onUserSigExpired", "message", 0, "onUserSigExpired")
        val liveInfo = store.liveInfoFlow.value
        if (!LiveInfoConverter.isAudioOrKaraoke(liveInfo)) {
            store.setLiveQosEnabled(false)
        }
        // The event carries no room ID, so the store's current liveID is destroyed and
        // liveInfoFlow is reset unconditionally. No listener is notified.
        StoreFactory.shared.destroyRoom(store.liveInfoFlow.value.liveID)
        store.liveInfoFlow.value = LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
    }
}
