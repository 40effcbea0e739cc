/*
 * Each room-event handler first drops events whose roomID differs from store.liveID. It then edits
 * one StateFlow in the store by building a new list and assigning it, and last notifies listeners
 * through store.listenerRegistry. Owner events only notify; managers and other users are added to
 * or removed from seatList by user ID. User-info changes decide adminList membership from the
 * reported role.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.update

/**
 * Keeps the store in step with room-engine events for store.liveID: seatList, audienceCount,
 * audienceList (users barred from sending messages) and adminList. It also forwards the events to
 * listeners.
 */
internal class LiveAudienceRoomObserver(
    private val store: LiveAudienceStoreImpl
) : TUIRoomObserver() {

    override fun onRemoteUserEnterRoom(roomID: String, userInfo: TUIRoomDefine.UserInfo) {
        if (roomID != store.liveID) return
        val liveUserInfo = RoomUserInfoMapper.toLiveUserInfo(userInfo)
        store.logger.sendLog(0, "Listener: onRemoteUserEnterRoom called, userRole=${userInfo.userRole}")
        // The role picks the listener callback. Owners are never put into seatList here, in line
        // with AudienceListCallback, which also filters them out.
        when (userInfo.userRole) {
            TUIRoomDefine.Role.ROOM_OWNER -> {
                store.listenerRegistry.notify { it.onOwnerJoined(liveUserInfo) }
            }
            TUIRoomDefine.Role.MANAGER -> {
                val currentList = store.seatList.value
                // The add is skipped if the ID is already present, so a repeated enter event
                // doesn't duplicate the user, but listeners are still notified.
                if (currentList.none { it.userID == userInfo.userId }) {
                    val newList = currentList.toMutableList()
                    newList.add(liveUserInfo)
                    store.seatList.value = newList
                }
                store.listenerRegistry.notify { it.onAdminJoined(liveUserInfo) }
            }
            else -> {
                val currentList = store.seatList.value
                if (currentList.none { it.userID == userInfo.userId }) {
                    val newList = currentList.toMutableList()
                    newList.add(liveUserInfo)
                    store.seatList.value = newList
                }
                store.listenerRegistry.notify { it.onAudienceJoined(liveUserInfo) }
            }
        }
    }

    override fun onRemoteUserLeaveRoom(roomID: String, userInfo: TUIRoomDefine.UserInfo) {
        if (roomID != store.liveID) return
        val liveUserInfo = RoomUserInfoMapper.toLiveUserInfo(userInfo)
        store.logger.sendLog(0, "Listener: onRemoteUserLeaveRoom called, userRole=${userInfo.userRole}")
        when (userInfo.userRole) {
            TUIRoomDefine.Role.ROOM_OWNER -> {
                store.listenerRegistry.notify { it.onOwnerLeft(liveUserInfo) }
            }
            TUIRoomDefine.Role.MANAGER -> {
                // removeAll drops every entry with that ID. If none matches, seatList is still
                // reassigned with an equal list.
                val newList = store.seatList.value.toMutableList()
                newList.removeAll { it.userID == userInfo.userId }
                store.seatList.value = newList
                store.listenerRegistry.notify { it.onAdminLeft(liveUserInfo) }
            }
            else -> {
                val newList = store.seatList.value.toMutableList()
                newList.removeAll { it.userID == userInfo.userId }
                store.seatList.value = newList
                store.listenerRegistry.notify { it.onAudienceLeft(liveUserInfo) }
            }
        }
    }

    override fun onRoomUserCountChanged(roomID: String, userCount: Int) {
        if (roomID != store.liveID) return
        // The audience count is one below the user count and held at zero for an empty room. For
        // example, 5 users give 4 and 0 users give 0.
        store.audienceCount.value = if (userCount == 0) 0 else userCount - 1
    }

    override fun onSendMessageForUserDisableChanged(roomID: String, userID: String, isDisable: Boolean) {
        if (roomID != store.liveID) return
        store.logger.sendLog(0, "Listener: onAudienceMessageDisabled roomId:$roomID, userID:$userID, isDisable:$isDisable")
        // This uses the same add-if-absent and remove-by-ID rule as DisableSendingCallback, so an
        // engine event and a local success reply for the same user leave a single entry.
        if (isDisable) {
            val disabledUser = store.audienceList.value.find { it.userID == userID }
            if (disabledUser == null) {
                val newList = store.audienceList.value.toMutableList()
                newList.add(LiveUserInfo(userID = userID))
                store.audienceList.update { newList }
            }
        } else {
            store.audienceList.update { list -> list.filter { it.userID != userID }.toMutableList() }
        }
        // Listeners get a LiveUserInfo that carries only the user ID, whether or not the list
        // changed.
        store.listenerRegistry.notify { it.onAudienceMessageDisabled(LiveUserInfo(userID = userID), isDisable) }
    }

    /**
     * This handler takes no roomID argument, so it acts on every reported user. A null userInfo is
     * ignored.
     */
    override fun onUserInfoChanged(userInfo: TUIRoomDefine.UserInfo?, modifyFlag: List<TUIRoomDefine.UserInfoModifyFlag?>?) {
        if (userInfo == null) return
        // The role decides membership: MANAGER adds the user once by ID, and any other role
        // removes them. For example, a demoted admin drops out, while a repeated MANAGER update
        // changes nothing.
        if (userInfo.userRole == TUIRoomDefine.Role.MANAGER) {
            val liveUserInfo = RoomUserInfoMapper.toLiveUserInfo(userInfo)
            store.logger.sendLog(0, "Listener: onUserInfoChanged, user ${userInfo.userId} role changed to MANAGER")
            store.adminList.update { currentList ->
                if (currentList.none { it.userID == userInfo.userId }) currentList + liveUserInfo else currentList
            }
        } else {
            store.logger.sendLog(0, "Listener: onUserInfoChanged, user ${userInfo.userId} role is not MANAGER, removing from adminList")
            store.adminList.update { list -> list.filter { it.userID != userInfo.userId } }
        }
    }
}
