package io.trtc.tuikit.atomicxcore.api.live.deprecated

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo

/**
 * Older live core view definitions: the observable core state (room, media, co-guest, co-host,
 * battle) and the callback types that go with it.
 */
object LiveCoreViewDefine {

    /** The room: id, owner and how many co-guests it allows. */
    class RoomState {
        val roomId: LiveData<String> = MutableLiveData("")
        val ownerInfo: LiveData<TUIRoomDefine.UserInfo> = MutableLiveData(TUIRoomDefine.UserInfo())
        val maxCoGuestCount: LiveData<Int> = MutableLiveData(0)
    }

    /** The local media devices. */
    class MediaState {
        val isCameraOpened: LiveData<Boolean> = MutableLiveData(false)
        val isFrontCamera: LiveData<Boolean> = MutableLiveData(true)
        val isMicrophoneMuted: LiveData<Boolean> = MutableLiveData(false)
        val isMirrorEnabled: LiveData<Boolean> = MutableLiveData(true)
    }

    /** Audience members on or asking for seats. */
    class CoGuestState {
        val applicantList: LiveData<Set<TUIRoomDefine.UserInfo>> = MutableLiveData(emptySet())
        val connectedUserList: LiveData<List<TUIRoomDefine.UserInfo>> = MutableLiveData(emptyList())
        val inviteeList: LiveData<Set<TUIRoomDefine.UserInfo>> = MutableLiveData(emptySet())
    }

    /** Hosts of other rooms connected or asking to connect. */
    class CoHostState {
        val connectedUserList: LiveData<List<TUILiveConnectionManager.ConnectionUser>> = MutableLiveData(emptyList())
        val receivedConnectionRequest: LiveData<TUILiveConnectionManager.ConnectionUser?> = MutableLiveData(null)
        val sentConnectionRequestList: LiveData<List<TUILiveConnectionManager.ConnectionUser>> = MutableLiveData(emptyList())
    }

    /** The battle under way. */
    class BattleState {
        val battleId: LiveData<String> = MutableLiveData("")
        val battlingUserList: LiveData<List<TUILiveBattleManager.BattleUser>> = MutableLiveData(emptyList())
    }

    /** Everything the live core view shows, grouped and flat. */
    class CoreState {
        val roomState = RoomState()
        val mediaState = MediaState()
        val coGuestState = CoGuestState()
        val coHostState = CoHostState()
        val battleState = BattleState()

        val seatList = MutableLiveData<List<TUIRoomDefine.SeatInfo>>(emptyList())
        val applySeatUserList = MutableLiveData<List<TUIRoomDefine.UserInfo>>(emptyList())
        val sentGuestApplications = MutableLiveData<List<TUIRoomDefine.UserInfo>>(emptyList())
        val linkedAudienceList = MutableLiveData<List<TUIRoomDefine.UserInfo>>(emptyList())
        val connectionRequestReceived = MutableLiveData<TUIRoomDefine.UserInfo?>(null)
        val connectionRequests = MutableLiveData<List<TUIRoomDefine.UserInfo>>(emptyList())
        val connectionList = MutableLiveData<List<TUIRoomDefine.UserInfo>>(emptyList())
        val battleInfo = MutableLiveData<BattleInfo?>(null)
        val battleUserList = MutableLiveData<List<TUIRoomDefine.UserInfo>>(emptyList())
        val isCameraOpened = MutableLiveData(false)
        val isFrontCamera = MutableLiveData(true)
        val hasAudioStreamPublishingPermission = MutableLiveData(false)
    }

    /** Observer of cross-room connections, kept by weak reference. */
    abstract class ConnectionObserver

    /** Result of a battle request: the battle id and the users who took it, or an error. */
    interface BattleRequestCallback {
        fun onSuccess(battleId: String, requestedUserIdList: List<String>)
        fun onError(error: TUICommonDefine.Error, message: String)
    }
}
