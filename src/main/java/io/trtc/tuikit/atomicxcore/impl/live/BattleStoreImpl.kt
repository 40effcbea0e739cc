/*
 * Implements the battle store for one live room by forwarding each API call to the room engine's
 * shared live-battle manager. Every call wraps its completion in a callback object that also
 * receives this store. Battle information, the participant list and a per-user map live in three
 * mutable flows, which are exposed together through battleState. The room lifecycle drives the
 * store: beforeEnterRoom attaches the engine observer, and didLeaveRoom resets the three flows,
 * prunes the listener registry and detaches the observer. Engine battle events are therefore
 * observed only between those two calls.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback
import io.trtc.tuikit.atomicxcore.api.live.BattleState
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.ClearedRefPredicate
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import kotlinx.coroutines.flow.MutableStateFlow

internal class BattleStoreImpl(
    liveID: String
) : BattleStore(), LiveStoreLifecycle {
    /**
     * Left non-private because BattleRequestResponder logs through store.logger.
     */
    val logger = LogFactory.createLogger("BattleStoreImpl", "file", "AtomicXCore-Live", "BattleStoreImpl")
    /**
     * Filled and emptied by addBattleListener and removeBattleListener. It is internal so other
     * classes in this package can reach the registered listeners.
     */
    internal val listenerRegistry = WeakObserverList<BattleListener>()
    /**
     * Fetched once from the engine's shared instance at construction, and every battle call below
     * goes through it.
     */
    private val battleManager = TUIRoomEngine.sharedInstance().liveBattleManager

    /**
     * Starts from a default BattleInfo, which is the same value didLeaveRoom restores.
     */
    internal val battleInfoState = MutableStateFlow(BattleInfo())
    /**
     * This flow and the map below start empty, and didLeaveRoom clears them back to empty.
     */
    internal val battleListState = MutableStateFlow<List<SeatUserInfo>>(emptyList())
    internal val battleMapState = MutableStateFlow<Map<String, Int>>(emptyMap())

    override val battleState = BattleState(
        battleInfoState,
        battleListState,
        battleMapState
    )

    /**
     * A single observer instance is kept so that removeObserver in didLeaveRoom detaches exactly
     * the one that beforeEnterRoom added.
     */
    private val observer = LiveBattleListener(this)

    override fun beforeEnterRoom(roomID: String) {
        logger.log(0, "API: beforeEnterRoom called with roomID=$roomID")
        battleManager.addObserver(observer)
    }

    override fun afterEnterRoom(info: Any) {
        logger.log(0, "API: afterEnterRoom called with info=$info")
    }

    override fun didLeaveRoom(roomID: String) {
        logger.log(0, "API: didLeaveRoom called with roomID=$roomID")
        // Reset the battle state to its initial values.
        run {
            // Each loop reads the current value and retries compareAndSet until it succeeds. If
            // another writer swaps the value between the read and the set, the reset still lands.
            // The list and map resets below follow the same pattern.
            while (true) {
                val current = battleInfoState.value
                if (battleInfoState.compareAndSet(current, BattleInfo())) {
                    break
                }
            }
        }
        run {
            while (true) {
                val current = battleListState.value
                if (battleListState.compareAndSet(current, emptyList())) {
                    break
                }
            }
        }
        run {
            while (true) {
                val current = battleMapState.value
                if (battleMapState.compareAndSet(current, emptyMap())) {
                    break
                }
            }
        }
        // Prunes the registry with ClearedRefPredicate, then detaches the engine observer so no
        // later battle events reach this store.
        listenerRegistry.observers.removeAll(ClearedRefPredicate)
        battleManager.removeObserver(observer)
    }

    override fun acceptBattle(battleID: String?, completion: CompletionHandler?) {
        logger.log(0, "API: acceptBattle called with battleID=$battleID")
        // Reports the LIVE_BATTLE metric before handing the call to the engine, and rejectBattle
        // and requestBattle do the same.
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_BATTLE)
        // The completion is passed through as given, including null.
        battleManager.acceptBattle(battleID, AcceptBattleCallback(this, completion))
    }

    override fun addBattleListener(listener: BattleListener?) {
        logger.log(0, "API: addBattleListener called with listener=$listener")
        listenerRegistry.addObserver(listener)
    }

    override fun cancelBattleRequest(
        battleID: String?,
        userIDList: List<String>,
        completion: CompletionHandler?
    ) {
        logger.log(0, "API: cancelBattleRequest called with battleID=$battleID, userIDList=$userIDList")
        // The battle ID and user list reach the engine unchanged.
        battleManager.cancelBattleRequest(battleID, userIDList, CancelBattleRequestCallback(this, completion))
    }

    override fun exitBattle(battleID: String?, completion: CompletionHandler?) {
        logger.log(0, "API: exitBattle called with battleID=$battleID")
        battleManager.exitBattle(battleID, ExitBattleCallback(this, completion))
    }

    override fun rejectBattle(battleID: String?, completion: CompletionHandler?) {
        logger.log(0, "API: rejectBattle called with battleID=$battleID")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_BATTLE)
        battleManager.rejectBattle(battleID, RejectBattleCallback(this, completion))
    }

    override fun removeBattleListener(listener: BattleListener?) {
        logger.log(0, "API: removeBattleListener called with listener=$listener")
        listenerRegistry.removeObserver(listener)
    }

    override fun requestBattle(
        config: BattleConfig,
        userIDList: List<String>,
        timeout: Int,
        callback: BattleRequestCallback?
    ) {
        logger.log(0, "API: requestBattle called with config=$config, userIDList=$userIDList, timeout=$timeout")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_BATTLE)
        // Copies the public config field by field into a new engine BattleConfig, because the
        // engine call takes its own config type.
        val targetConfig = TUILiveBattleManager.BattleConfig().apply {
            duration = config.duration
            needResponse = config.needResponse
            extensionInfo = config.extensionInfo
        }
        // BattleRequestResponder converts the engine result back into public types and tolerates a
        // null callback.
        battleManager.requestBattle(targetConfig, userIDList, timeout, BattleRequestResponder(this, callback))
    }
}
