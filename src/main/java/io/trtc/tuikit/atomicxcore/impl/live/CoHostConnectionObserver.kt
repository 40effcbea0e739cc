/*
 * Turns the engine's connection-manager callbacks into writes on the co-host store's flows and
 * into calls on its listeners. The store keeps three kinds of state here. The first is the
 * connected hosts together with the connection status derived from them. The second is the
 * outgoing requests still pending, matched by liveID against the engine user's roomId. The third
 * is the single incoming invitation in hostInvitation. In every callback the state is written
 * first and the listeners are told afterwards.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostStatus

/**
 * Cross-room connection events of this live: who is connected, requests received, answered,
 * cancelled or timed out; the co-host state follows and the listeners are told.
 */
internal class CoHostConnectionObserver(private val store: CoHostStoreImpl) : TUILiveConnectionManager.Observer() {

    /**
     * The engine sends the full connected list each time, so the store's list is replaced, not
     * merged.
     */
    override fun onConnectionUserListChanged(
        connectedList: List<TUILiveConnectionManager.ConnectionUser>?,
        joinedList: List<TUILiveConnectionManager.ConnectionUser>?,
        leavedList: List<TUILiveConnectionManager.ConnectionUser>?
    ) {
        // A null connectedList becomes empty, so it reads as disconnected.
        val connected = connectedList.orEmpty().map { SeatUserConverter.toSeatUserInfo(it) }
        store.connectedUsers.value = connected
        // The status depends only on this list: one or more users gives CONNECTED, and zero gives
        // DISCONNECTED.
        store.connectionStatus.value = if (connected.isEmpty()) CoHostStatus.DISCONNECTED else CoHostStatus.CONNECTED
        // Connected hosts are no longer pending.
        store.pendingConnections.value = store.pendingConnections.value.filter { p -> connected.none { it.liveID == p.liveID } }
        // These notices go out after the flows are written, so a listener that reads the store
        // sees the new list.
        joinedList.orEmpty().forEach { store.listeners.notify(CoHostUserJoinedNotifier(it)) }
        leavedList.orEmpty().forEach { store.listeners.notify(CoHostUserLeftNotifier(it)) }
    }

    override fun onConnectionRequestReceived(
        inviter: TUILiveConnectionManager.ConnectionUser,
        inviteeList: List<TUILiveConnectionManager.ConnectionUser>?,
        extensionInfo: String?
    ) {
        val host = SeatUserConverter.toSeatUserInfo(inviter)
        // Only one invitation is held, so a newer request overwrites an earlier one.
        store.hostInvitation.value = host
        store.listeners.notify { it.onCoHostRequestReceived(host, extensionInfo ?: "") }
    }

    override fun onConnectionRequestCancelled(inviter: TUILiveConnectionManager.ConnectionUser) {
        val host = SeatUserConverter.toSeatUserInfo(inviter)
        // The invitation is cleared only when the held one belongs to this inviter. If host A
        // cancels while host B's invitation is held, B's invitation stays.
        if (store.hostInvitation.value?.liveID == host.liveID) store.hostInvitation.value = null
        // The engine gives no reason for the cancel, so null is passed as the reason.
        store.listeners.notify { it.onCoHostRequestCancelled(host, null) }
    }

    override fun onConnectionRequestAccept(invitee: TUILiveConnectionManager.ConnectionUser) {
        val host = SeatUserConverter.toSeatUserInfo(invitee)
        // No state changes here. The pending entry is dropped later, once this host appears in a
        // user-list change.
        store.listeners.notify { it.onCoHostRequestAccepted(host) }
    }

    override fun onConnectionRequestReject(invitee: TUILiveConnectionManager.ConnectionUser) {
        // The pending entry is matched by its liveID against the invitee's roomId.
        store.pendingConnections.value = store.pendingConnections.value.filter { it.liveID != invitee.roomId }
        store.listeners.notify(CoHostRequestRejectedNotifier(invitee))
    }

    override fun onConnectionRequestTimeout(
        inviter: TUILiveConnectionManager.ConnectionUser,
        invitee: TUILiveConnectionManager.ConnectionUser
    ) {
        // A timeout can concern either side, so both the outgoing pending entry and the incoming
        // invitation are checked.
        store.pendingConnections.value = store.pendingConnections.value.filter { it.liveID != invitee.roomId }
        if (store.hostInvitation.value?.liveID == inviter.roomId) store.hostInvitation.value = null
        store.listeners.notify(CoHostRequestTimeoutNotifier(inviter, invitee))
    }
}
