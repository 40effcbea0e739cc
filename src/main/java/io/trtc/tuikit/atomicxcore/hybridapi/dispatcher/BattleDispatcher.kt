/*
 * Bridges one live room's battle data from BattleStore to a hybrid layer, turning each value into
 * strings and handing them to the inherited dispatchEvent. startObserving pushes every change of
 * three battle state fields and registers a BattleListener that forwards each battle callback
 * under a key whose type is "listener". dispatchCurrentState answers a one-off request for a
 * single field by name. stopObserving unregisters the listener that startObserving added and
 * clears keys, so the listener removal only has an effect after startObserving has run.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.BattleEndedReason
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every BattleStore lookup goes through BattleStore.create(liveID), so all reads, flows and
 * listener calls target the room given here; eventEmitter is only passed on to Dispatcher.
 */
class BattleDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * Template for every outgoing key: state pushes copy it with a new name, and listener
     * callbacks also replace its type with "listener".
     */
    internal val baseKey = HybridListenerKey("state", "BattleStore", "", liveID, null)

    /**
     * Kept so that stopObserving can remove the same instance that was registered; it is null
     * whenever no listener is registered.
     */
    private var eventListener: BattleListener? = null

    /**
     * Sends the current value of the field named by key.name, reusing the caller's key. Any name
     * other than the three cases below sends nothing.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = BattleStore.create(liveID).battleState
        when (key.name) {
            "currentBattleInfo" -> {
                val value = state.currentBattleInfo.value
                // With no battle, the payload is {"currentBattleInfo": "null"}, so the value is
                // always a string, the same as in the non-null case.
                val json = value?.let { sharedGson.toJson(it) } ?: "null"
                dispatchEvent(key, mapOf("currentBattleInfo" to json))
            }
            "battleUsers" -> {
                dispatchEvent(key, mapOf("battleUsers" to sharedGson.toJson(state.battleUsers.value)))
            }
            "battleScore" -> {
                dispatchEvent(key, mapOf("battleScore" to sharedGson.toJson(state.battleScore.value)))
            }
        }
    }

    override fun startObserving() {
        // Each field gets its own coroutine because collect suspends while it waits for values, so
        // a single coroutine would never reach the next collector. Every emission is dispatched
        // under baseKey renamed to the field, the same names that dispatchCurrentState accepts.
        observerScope.launch(Dispatchers.Main) {
            BattleStore.create(liveID).battleState.currentBattleInfo.collect { value ->
                val json = value?.let { sharedGson.toJson(it) } ?: "null"
                dispatchEvent(
                    baseKey.copy(name = "currentBattleInfo"),
                    mapOf("currentBattleInfo" to json)
                )
            }
        }
        observerScope.launch(Dispatchers.Main) {
            BattleStore.create(liveID).battleState.battleUsers.collect { value ->
                dispatchEvent(
                    baseKey.copy(name = "battleUsers"),
                    mapOf("battleUsers" to sharedGson.toJson(value))
                )
            }
        }
        observerScope.launch(Dispatchers.Main) {
            BattleStore.create(liveID).battleState.battleScore.collect { value ->
                dispatchEvent(
                    baseKey.copy(name = "battleScore"),
                    mapOf("battleScore" to sharedGson.toJson(value))
                )
            }
        }

        // Each callback sends one event named after the callback. Object arguments are
        // JSON-encoded one by one, and ID strings are passed as they are.
        eventListener = object : BattleListener() {
            override fun onBattleStarted(
                battleInfo: BattleInfo, 
                inviter: SeatUserInfo, 
                invitees: List<SeatUserInfo>
            ) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onBattleStarted"),
                    mapOf(
                        "battleInfo" to sharedGson.toJson(battleInfo),
                        "inviter" to sharedGson.toJson(inviter),
                        "invitees" to sharedGson.toJson(invitees)
                    )
                )
            }

            override fun onBattleEnded(battleInfo: BattleInfo, reason: BattleEndedReason?) {
                // The reason is optional here. A null reason is sent as -1 and any other reason as
                // its value, so the "reason" field always holds a number.
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onBattleEnded"),
                    mapOf(
                        "battleInfo" to sharedGson.toJson(battleInfo),
                        "reason" to (reason?.value ?: -1)
                    )
                )
            }

            override fun onUserJoinBattle(battleID: String, battleUser: SeatUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onUserJoinBattle"),
                    mapOf(
                        "battleID" to battleID,
                        "battleUser" to sharedGson.toJson(battleUser)
                    )
                )
            }

            override fun onUserExitBattle(battleID: String, battleUser: SeatUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onUserExitBattle"),
                    mapOf(
                        "battleID" to battleID,
                        "battleUser" to sharedGson.toJson(battleUser)
                    )
                )
            }

            override fun onBattleRequestReceived(
                battleID: String, 
                inviter: SeatUserInfo, 
                invitee: SeatUserInfo
            ) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onBattleRequestReceived"),
                    mapOf(
                        "battleID" to battleID,
                        "inviter" to sharedGson.toJson(inviter),
                        "invitee" to sharedGson.toJson(invitee)
                    )
                )
            }

            override fun onBattleRequestCancelled(
                battleID: String, 
                inviter: SeatUserInfo, 
                invitee: SeatUserInfo
            ) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onBattleRequestCancelled"),
                    mapOf(
                        "battleID" to battleID,
                        "inviter" to sharedGson.toJson(inviter),
                        "invitee" to sharedGson.toJson(invitee)
                    )
                )
            }

            override fun onBattleRequestTimeout(
                battleID: String, 
                inviter: SeatUserInfo, 
                invitee: SeatUserInfo
            ) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onBattleRequestTimeout"),
                    mapOf(
                        "battleID" to battleID,
                        "inviter" to sharedGson.toJson(inviter),
                        "invitee" to sharedGson.toJson(invitee)
                    )
                )
            }

            override fun onBattleRequestReject(
                battleID: String, 
                inviter: SeatUserInfo, 
                invitee: SeatUserInfo
            ) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onBattleRequestReject"),
                    mapOf(
                        "battleID" to battleID,
                        "inviter" to sharedGson.toJson(inviter),
                        "invitee" to sharedGson.toJson(invitee)
                    )
                )
            }

            override fun onBattleRequestAccept(
                battleID: String, 
                inviter: SeatUserInfo, 
                invitee: SeatUserInfo
            ) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onBattleRequestAccept"),
                    mapOf(
                        "battleID" to battleID,
                        "inviter" to sharedGson.toJson(inviter),
                        "invitee" to sharedGson.toJson(invitee)
                    )
                )
            }
        }
        // The listener is registered only after it has been fully built and stored in
        // eventListener, which lets stopObserving later remove exactly this object.
        BattleStore.create(liveID).addBattleListener(eventListener!!)
    }

    override fun stopObserving() {
        // This runs only when a listener is registered. Setting the field back to null afterwards
        // makes a second stopObserving call skip the removal.
        eventListener?.let {
            BattleStore.create(liveID).removeBattleListener(it)
            eventListener = null
        }
        // This runs even if no listener was ever registered, and it empties the keys held by the
        // base Dispatcher.
        keys.clear()
    }
}
