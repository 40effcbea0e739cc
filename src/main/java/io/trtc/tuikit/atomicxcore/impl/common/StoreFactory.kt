/*
 * Keeps a registry of store objects per room, creating them on first use and reusing them after
 * that, and calls their lifecycle hooks around entering and leaving a room. switchScene records
 * the scene and hands device focus to it. It then makes sure a fixed list of stores exists in the
 * room's map and calls beforeEnterRoom on each one that implements LiveStoreLifecycle.
 * dispatchInfo later hands an info object to afterEnterRoom of every store already registered for
 * that room. destroyRoom detaches the room's map, calls didLeaveRoom on its stores and resets the
 * beauty, audio-effect and device stores. The intended order is switchScene, then dispatchInfo,
 * then destroyRoom; between these calls the stores live in the shared roomStores map.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.ai.AiTranscriberStoreImpl
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.MusicStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.RoomEngineLoginManager
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl

import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the per-room store registry and is the only code shown that constructs per-room store
 * implementations. The companion exposes one lazily built instance. The constructor is public, so
 * any other construction gets its own empty roomStores and runs the init block again.
 */
class StoreFactory {
    /**
     * Last scene passed to switchScene, starting as LIVE. switchScene writes it before any store
     * work. Anything reading it while the stores are being prepared, or after a failed switch,
     * therefore already sees the new scene.
     */
    var sceneType: SceneType = SceneType.LIVE
    /**
     * Within this class the logger is used only for the warning written each time a per-room
     * lookup takes the else branch.
     */
    internal val logger = LogFactory.createLogger("StoreFactory", "file", "AtomicXCore-Live", "StoreFactory")
    /**
     * The outer key is a room ID. The inner key is the fully qualified name of a store interface,
     * such as the one returned by CoGuestStore::class.java.getName(). The value is the
     * implementation built for that room, typed Any, so every reader must cast it. In this class,
     * inner entries are added by switchScene, and destroyRoom removes a whole outer entry at once;
     * no single inner entry is ever removed here.
     */
    internal val roomStores: ConcurrentHashMap<String, ConcurrentHashMap<String, Any>> = ConcurrentHashMap()

    /**
     * Runs during construction, so the first access to shared calls
     * RoomEngineLoginManager.startAutoLogin before any scene switch or store lookup in this class
     * can run.
     */
    init {
        RoomEngineLoginManager.startAutoLogin()
    }

    companion object {
        /**
         * Kotlin's lazy uses synchronized initialization by default. Threads that read shared for
         * the first time at the same moment therefore get one StoreFactory and one auto-login
         * start from it.
         */
        val shared by lazy { StoreFactory() }
    }

    /**
     * Prepares the stores a scene needs in roomID's map and tells each one about the coming room
     * entry. Example: on an empty factory, switchScene("r1", LIVE) leaves roomStores["r1"] with
     * ten entries. A later switchScene("r1", ROOM) adds only the RoomParticipantStore entry and
     * reuses the Barrage and AITranscriber stores, giving eleven entries, and beforeEnterRoom runs
     * again on those three. Stores from an earlier scene are never removed here, so dispatchInfo
     * and destroyRoom still reach them.
     */
    internal fun switchScene(roomID: String, sceneType: SceneType) {
        // Set first, so a beforeEnterRoom hook that reads this factory's sceneType already sees
        // the scene being entered.
        this.sceneType = sceneType
        // Each branch first moves device focus and then walks its own list of store interfaces in
        // a fixed order. LIVE has ten, ROOM three and CALL one; AITranscriberStore appears in all
        // three, and MusicStore appears in none of them.
        when (sceneType) {
            // Device focus moves to LIVE before any store below is looked up. Every
            // beforeEnterRoom call in this branch therefore runs with the live scene already
            // holding focus.
            SceneType.LIVE -> {
                //切换设备独占权
                DeviceStore.shared().setFocus(DeviceFocusOwner.LIVE)
                // Each run block is a full inline lookup for one interface. It picks or creates
                // the store, casts it to that interface and calls beforeEnterRoom if the store
                // also implements LiveStoreLifecycle. The blocks run strictly one after another,
                // so CoGuestStore's hook returns before the CoHostStore block starts.
                run {
                    // Only this class value differs between the blocks of a branch. The when below
                    // compares it by name, so it must be one of the interfaces listed in the
                    // branches there.
                    val targetClass = CoGuestStore::class.java
                    // Dispatches on Class.getName, the interface's fully qualified name. The first
                    // five branches return objects reached through the implementation classes and
                    // ignore roomID. CoGuestStore matches none of them, so control reaches the
                    // else branch and a per-room instance is used.
                    val store = when (targetClass.getName()) {
                        // AudioEffectStore and the four interfaces after it resolve without
                        // touching roomStores. Objects returned here are never filed under a room
                        // ID, and removing a room in destroyRoom leaves them in place.
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            // This warning is written every time a per-room lookup reaches this
                            // branch, with the interface name inserted into the text, whatever
                            // roomID holds.
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            // getOrPut on a ConcurrentMap stores the new inner map with
                            // putIfAbsent. Two threads entering the same room therefore end up
                            // sharing one inner map, although the lambda may run in both and one
                            // of the new maps is then dropped.
                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            // Same string as the subject of the outer when. As the inner key it
                            // allows at most one store per interface in a room's map.
                            val key = targetClass.getName()

                            // On a hit, the existing store is returned and the when below is not
                            // evaluated. Repeated switches for the same room keep the same object
                            // and whatever state it holds. On a miss, the store is built and
                            // stored; under a race the constructor may run in more than one
                            // thread, and only one result is kept.
                            targetStores.getOrPut(key) {
                                // Maps each per-room interface name to its implementation
                                // constructor. roomID is passed to the constructor, so the new
                                // store is bound to this room. Here CoGuestStore's name selects
                                // CoGuestStoreImpl(roomID).
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        // Only an interface name missing from the branches above
                                        // gets here. The exception leaves getOrPut before anything
                                        // is stored, propagates out of switchScene, and skips
                                        // every remaining run block of the branch.
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as CoGuestStore
                    // The as cast before this check throws ClassCastException if the map held an
                    // object of another type under this key. The is check is needed because
                    // LiveStoreLifecycle is a separate interface: a store that does not implement
                    // it is kept in the map but gets no hook.
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // CoHostStore is resolved the same way: none of the five shared branches matches
                // its name, so the room's inner map returns the existing CoHostStoreImpl or stores
                // a new one built with roomID. An exception in the CoGuestStore block would have
                // left switchScene before this point, so CoHostStore and every later LIVE store
                // would stay unprepared.
                run {
                    val targetClass = CoHostStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // Keyed by the CoHostStore interface name. If the room was switched to
                            // LIVE before and destroyRoom has not run since, the instance created
                            // then is returned unchanged.
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as CoHostStore
                    // Each inner map belongs to one room ID, and its stores are built with that
                    // ID. The roomID passed to the hook here therefore always equals the one given
                    // to the store's constructor when the entry was created by switchScene.
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // BattleStore is prepared third. For a room entered for the first time, this is
                // also where BattleStoreImpl is constructed, so any work its constructor does
                // happens inside switchScene, on the caller's thread.
                run {
                    val targetClass = BattleStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            // Returns the inner map the two earlier blocks used for this roomID.
                            // By now it holds at least the CoGuestStore and CoHostStore entries,
                            // and BattleStore is added beside them.
                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as BattleStore
                    // Hook order for a LIVE switch is CoGuestStore, CoHostStore, then BattleStore,
                    // and so on down the list. When its beforeEnterRoom runs, a store can rely on
                    // the earlier stores of this branch already being in roomStores, but not on
                    // the later ones.
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // LiveSeatStore is the fourth LIVE store. The cast to LiveSeatStore at the end of
                // its when checks the returned object against the interface before the hook is
                // tried.
                run {
                    val targetClass = LiveSeatStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            // If roomStores already holds this room from an earlier ROOM or CALL
                            // switch, this returns that map, and the LIVE stores are added next to
                            // RoomParticipantStore or AITranscriberStore instead of into a new
                            // map.
                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as LiveSeatStore
                    // The hook receives only the room ID, passed by name. The scene is not passed;
                    // this factory's sceneType already holds the new value while the hook runs.
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // BarrageStore is in both the LIVE and ROOM lists under the same key. A room
                // switched between the two scenes keeps one BarrageStoreImpl, and its
                // beforeEnterRoom runs on every switch.
                run {
                    val targetClass = BarrageStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // The when inside is evaluated only on a miss. On a hit, no
                            // constructor runs, so no second BarrageStoreImpl is built for the
                            // room.
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as BarrageStore
                    // The cast result is used only for this check and the hook call. The store
                    // itself already lives in roomStores, and that is where dispatchInfo and
                    // destroyRoom find it later.
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // GiftStore is in the LIVE list only. A room that only ever sees ROOM or CALL
                // switches gets no GiftStoreImpl, so dispatchInfo for that room has no gift store
                // to reach.
                run {
                    val targetClass = GiftStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // With roomID "r1" and no earlier gift entry, this stores
                            // GiftStoreImpl("r1") under GiftStore's fully qualified name and
                            // returns it to the cast below.
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as GiftStore
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // Each block carries its own copy of the lookup. Adding a store interface means
                // adding its branch to every copy, including those in destroyRoom; otherwise a
                // block that names the new interface reaches the throwing else.
                run {
                    val targetClass = LikeStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // The LikeStore name is the key, so LikeStoreImpl(roomID) is built
                            // once per room entry in roomStores. The exception is a concurrent
                            // race, in which an extra instance may be built and then dropped.
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as LikeStore
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // LiveAudienceStore is the eighth LIVE store. It is prepared after CoGuest,
                // CoHost, Battle, LiveSeat, Barrage, Gift and Like, so its hook runs after theirs.
                run {
                    val targetClass = LiveAudienceStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // The inner map may already hold LIVE entries from a previous LIVE
                            // switch for this room. In that case this returns the earlier
                            // LiveAudienceStoreImpl with whatever it collected then.
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as LiveAudienceStore
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // LiveSummaryStore stays in the room's map across later switches. destroyRoom
                // removes it together with every other store of the room.
                run {
                    val targetClass = LiveSummaryStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // The room's inner map at this point holds the eight LIVE stores
                            // prepared by the earlier blocks, plus any left from other scenes.
                            // LiveSummaryStore's entry is added or found among them.
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as LiveSummaryStore
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // AITranscriberStore is the last LIVE store and the only interface present in all
                // three scene lists, so every scene switch for a room calls its beforeEnterRoom.
                run {
                    val targetClass = AITranscriberStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // The key is the AITranscriberStore interface name, and the
                            // implementation class is AiTranscriberStoreImpl. Lookups use the
                            // interface name, so the implementation's spelling plays no part in
                            // the key.
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as AITranscriberStore
                    // When this hook returns, all ten LIVE stores for roomID are in roomStores,
                    // and each that implements LiveStoreLifecycle has had beforeEnterRoom called
                    // during this switch.
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
            }

            // ROOM prepares RoomParticipantStore, BarrageStore and AITranscriberStore, in that
            // order, after moving device focus to the Room owner. LIVE-only stores are neither
            // created nor notified here.
            SceneType.ROOM -> {
                //切换设备独占权
                DeviceStore.shared().setFocus(DeviceFocusOwner.Room)
                // RoomParticipantStore is prepared first in the ROOM branch. It appears in no
                // other scene list, so only ROOM switches create it.
                run {
                    val targetClass = RoomParticipantStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            // A room first switched to LIVE already has an inner map.
                            // RoomParticipantStoreImpl is added to it, and the LIVE stores stay
                            // beside it.
                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // Keyed by the RoomParticipantStore name; on a miss the inner when
                            // selects RoomParticipantStoreImpl(roomID).
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as RoomParticipantStore
                    // RoomParticipantStore gets beforeEnterRoom, when it implements
                    // LiveStoreLifecycle, before Barrage and AITranscriber are looked up.
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // Same key as the BarrageStore block in the LIVE branch. A room switched LIVE then
                // ROOM gets the same BarrageStoreImpl back here, not a new one.
                run {
                    val targetClass = BarrageStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // Hit or miss decides whether BarrageStoreImpl(roomID) is built. On a
                            // hit, the store returned is the one every earlier scene for this room
                            // used.
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as BarrageStore
                    // A Barrage store shared by both scenes receives beforeEnterRoom once for each
                    // switch, so it may see the hook several times for the same room ID.
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
                // Last ROOM store. The transcriber is looked up by the same key as in the LIVE and
                // CALL branches, so one instance serves the room across all scenes.
                run {
                    val targetClass = AITranscriberStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // On a miss, AiTranscriberStoreImpl(roomID) is created and stored. On
                            // a hit, the transcriber already built by another scene's switch for
                            // this room is reused.
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as AITranscriberStore
                    // After this hook, the ROOM branch is done. The room's map holds at least the
                    // three ROOM stores, plus any left from earlier scenes.
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
            }

            // CALL prepares only AITranscriberStore. For a room ID not seen before, its inner map
            // ends with a single entry.
            SceneType.CALL -> {
                // Unlike the other two branches, this setFocus call has no comment above it, but
                // the order is the same: focus moves before the transcriber store is looked up or
                // notified.
                DeviceStore.shared().setFocus(DeviceFocusOwner.CALL)
                // The only run block in the CALL branch, built like the others: shared-branch
                // check, per-room getOrPut, cast, then the optional hook.
                run {
                    val targetClass = AITranscriberStore::class.java
                    val store = when (targetClass.getName()) {
                        AudioEffectStore::class.java.getName() -> {
                            AudioEffectStoreImpl.instance
                        }

                        BaseBeautyStore::class.java.getName() -> {
                            BaseBeautyStoreImpl.instance
                        }

                        DeviceStore::class.java.getName() -> {
                            DeviceStoreImpl.shared
                        }

                        LiveListStore::class.java.getName() -> {
                            LiveListStoreImpl.instance
                        }

                        RoomStore::class.java.getName() -> {
                            RoomStoreImpl.instance
                        }

                        else -> {
                            logger.warn("getStore ${targetClass.getName()} roomID is empty")

                            val targetStores = roomStores.getOrPut(roomID) {
                                ConcurrentHashMap()
                            }

                            val key = targetClass.getName()

                            // The inner when selects AiTranscriberStoreImpl(roomID) on a miss.
                            // After a LIVE or ROOM switch for the same room, the existing
                            // transcriber is returned instead.
                            targetStores.getOrPut(key) {
                                when (key) {
                                    BarrageStore::class.java.getName() -> {
                                        BarrageStoreImpl(roomID)
                                    }

                                    BattleStore::class.java.getName() -> {
                                        BattleStoreImpl(roomID)
                                    }

                                    CoGuestStore::class.java.getName() -> {
                                        CoGuestStoreImpl(roomID)
                                    }

                                    CoHostStore::class.java.getName() -> {
                                        CoHostStoreImpl(roomID)
                                    }

                                    GiftStore::class.java.getName() -> {
                                        GiftStoreImpl(roomID)
                                    }

                                    LikeStore::class.java.getName() -> {
                                        LikeStoreImpl(roomID)
                                    }

                                    LiveAudienceStore::class.java.getName() -> {
                                        LiveAudienceStoreImpl(roomID)
                                    }

                                    LiveSeatStore::class.java.getName() -> {
                                        LiveSeatStoreImpl(roomID)
                                    }

                                    LiveSummaryStore::class.java.getName() -> {
                                        LiveSummaryStoreImpl(roomID)
                                    }

                                    MusicStore::class.java.getName() -> {
                                        MusicStoreImpl(roomID)
                                    }

                                    RoomParticipantStore::class.java.getName() -> {
                                        RoomParticipantStoreImpl(roomID)
                                    }

                                    AITranscriberStore::class.java.getName() -> {
                                        AiTranscriberStoreImpl(roomID)
                                    }

                                    else -> {
                                        throw Exception("type is not supported")
                                    }
                                }
                            }
                        }
                    } as AITranscriberStore
                    // This is the final step of switchScene for CALL. No stores other than the
                    // transcriber are notified, even if other scenes left stores in the room's
                    // map.
                    if (store is LiveStoreLifecycle) {
                        (store as LiveStoreLifecycle).beforeEnterRoom(roomID = roomID)
                    }
                }
            }
        }
    }

    /**
     * Hands one info object to afterEnterRoom of every registered store of the room that
     * implements LiveStoreLifecycle. It reaches every store present, including those left by
     * earlier scenes for the same room. Example: after switchScene("r1", LIVE), dispatchInfo("r1",
     * info) makes up to ten afterEnterRoom calls.
     */
    internal fun dispatchInfo(roomID: String, info: Any) {
        // A plain get, unlike switchScene's getOrPut, so dispatching never adds a room to
        // roomStores. An unknown roomID gives null here.
        val infos = roomStores[roomID]
        // Null becomes an empty map, so an unknown room means no calls. ConcurrentHashMap
        // iteration order is unspecified and weakly consistent, so hooks may not run in creation
        // order. A store added by a concurrent switchScene may or may not be visited, and no
        // ConcurrentModificationException is thrown.
        for ((_, store) in infos ?: emptyMap()) {
            // Stores without LiveStoreLifecycle are skipped. The info value is passed unchanged to
            // each store that does implement it.
            if (store is LiveStoreLifecycle) {
                (store as LiveStoreLifecycle).afterEnterRoom(info = info)
            }
        }
    }

    /**
     * Ends a room: detaches its stores, lets each lifecycle store react, then resets the beauty,
     * audio-effect and device stores in that order. Example: after switchScene("r1", CALL),
     * destroyRoom("r1") removes the one-entry map, calls didLeaveRoom on the transcriber if it
     * implements the hook, then runs the three resets. For a room with no entry, only the three
     * resets happen.
     */
    internal fun destroyRoom(roomID: String) {
        // remove returns the map and detaches it in one atomic step. A later dispatchInfo or a
        // second destroyRoom for this ID finds nothing and calls no hooks again. A later
        // switchScene for the ID starts a fresh map with new store instances.
        val infos = roomStores.remove(roomID)
        // didLeaveRoom runs on the detached map, after removal. While a store handles the hook, it
        // can no longer be reached through roomStores.
        for ((_, store) in infos ?: emptyMap()) {
            if (store is LiveStoreLifecycle) {
                (store as LiveStoreLifecycle).didLeaveRoom(roomID = roomID)
            }
        }
        // The shared device-related stores are reset after leaving a room.
        run {
            // Same lookup shape as in switchScene. BaseBeautyStore's name matches the second
            // branch, so BaseBeautyStoreImpl.instance is returned without going near the per-room
            // maps.
            val targetClass = BaseBeautyStore::class.java
            val store = when (targetClass.getName()) {
                AudioEffectStore::class.java.getName() -> {
                    AudioEffectStoreImpl.instance
                }

                // This is the branch taken in this block, and its result is cast to
                // BaseBeautyStore at the end of the when.
                BaseBeautyStore::class.java.getName() -> {
                    BaseBeautyStoreImpl.instance
                }

                DeviceStore::class.java.getName() -> {
                    DeviceStoreImpl.shared
                }

                LiveListStore::class.java.getName() -> {
                    LiveListStoreImpl.instance
                }

                RoomStore::class.java.getName() -> {
                    RoomStoreImpl.instance
                }

                else -> {
                    logger.warn("getStore ${targetClass.getName()} roomID is empty")

                    val targetStores = roomStores.getOrPut("") {
                        ConcurrentHashMap()
                    }

                    val key = targetClass.getName()

                    targetStores.getOrPut(key) {
                        when (key) {
                            BarrageStore::class.java.getName() -> {
                                BarrageStoreImpl("")
                            }

                            BattleStore::class.java.getName() -> {
                                BattleStoreImpl("")
                            }

                            CoGuestStore::class.java.getName() -> {
                                CoGuestStoreImpl("")
                            }

                            CoHostStore::class.java.getName() -> {
                                CoHostStoreImpl("")
                            }

                            GiftStore::class.java.getName() -> {
                                GiftStoreImpl("")
                            }

                            LikeStore::class.java.getName() -> {
                                LikeStoreImpl("")
                            }

                            LiveAudienceStore::class.java.getName() -> {
                                LiveAudienceStoreImpl("")
                            }

                            LiveSeatStore::class.java.getName() -> {
                                LiveSeatStoreImpl("")
                            }

                            LiveSummaryStore::class.java.getName() -> {
                                LiveSummaryStoreImpl("")
                            }

                            MusicStore::class.java.getName() -> {
                                MusicStoreImpl("")
                            }

                            RoomParticipantStore::class.java.getName() -> {
                                RoomParticipantStoreImpl("")
                            }

                            AITranscriberStore::class.java.getName() -> {
                                AiTranscriberStoreImpl("")
                            }

                            else -> {
                                throw Exception("type is not supported")
                            }
                        }
                    }
                }
            } as BaseBeautyStore
            // reset runs on every destroyRoom, whichever scene or scenes the room used. It runs
            // after all didLeaveRoom hooks have returned.
            store.reset()
        }
        run {
            // AudioEffectStore matches the first branch, so AudioEffectStoreImpl.instance is the
            // object reset below.
            val targetClass = AudioEffectStore::class.java
            val store = when (targetClass.getName()) {
                // The branch taken in this block; the object is reached through the implementation
                // class and is the same one whatever roomID was left.
                AudioEffectStore::class.java.getName() -> {
                    AudioEffectStoreImpl.instance
                }

                BaseBeautyStore::class.java.getName() -> {
                    BaseBeautyStoreImpl.instance
                }

                DeviceStore::class.java.getName() -> {
                    DeviceStoreImpl.shared
                }

                LiveListStore::class.java.getName() -> {
                    LiveListStoreImpl.instance
                }

                RoomStore::class.java.getName() -> {
                    RoomStoreImpl.instance
                }

                else -> {
                    logger.warn("getStore ${targetClass.getName()} roomID is empty")

                    val targetStores = roomStores.getOrPut("") {
                        ConcurrentHashMap()
                    }

                    val key = targetClass.getName()

                    targetStores.getOrPut(key) {
                        when (key) {
                            BarrageStore::class.java.getName() -> {
                                BarrageStoreImpl("")
                            }

                            BattleStore::class.java.getName() -> {
                                BattleStoreImpl("")
                            }

                            CoGuestStore::class.java.getName() -> {
                                CoGuestStoreImpl("")
                            }

                            CoHostStore::class.java.getName() -> {
                                CoHostStoreImpl("")
                            }

                            GiftStore::class.java.getName() -> {
                                GiftStoreImpl("")
                            }

                            LikeStore::class.java.getName() -> {
                                LikeStoreImpl("")
                            }

                            LiveAudienceStore::class.java.getName() -> {
                                LiveAudienceStoreImpl("")
                            }

                            LiveSeatStore::class.java.getName() -> {
                                LiveSeatStoreImpl("")
                            }

                            LiveSummaryStore::class.java.getName() -> {
                                LiveSummaryStoreImpl("")
                            }

                            MusicStore::class.java.getName() -> {
                                MusicStoreImpl("")
                            }

                            RoomParticipantStore::class.java.getName() -> {
                                RoomParticipantStoreImpl("")
                            }

                            AITranscriberStore::class.java.getName() -> {
                                AiTranscriberStoreImpl("")
                            }

                            else -> {
                                throw Exception("type is not supported")
                            }
                        }
                    }
                }
            } as AudioEffectStore
            // The audio-effect reset follows the beauty reset. An exception from the beauty reset
            // would leave destroyRoom before this point, and the device reset would be skipped as
            // well.
            store.reset()
        }
        run {
            // DeviceStore matches the third branch, so the object reset here is
            // DeviceStoreImpl.shared, reached through the implementation class rather than through
            // DeviceStore.shared() as in switchScene.
            val targetClass = DeviceStore::class.java
            val store = when (targetClass.getName()) {
                AudioEffectStore::class.java.getName() -> {
                    AudioEffectStoreImpl.instance
                }

                BaseBeautyStore::class.java.getName() -> {
                    BaseBeautyStoreImpl.instance
                }

                // The branch taken in this block; its result is cast to DeviceStore before the
                // reset call.
                DeviceStore::class.java.getName() -> {
                    DeviceStoreImpl.shared
                }

                LiveListStore::class.java.getName() -> {
                    LiveListStoreImpl.instance
                }

                RoomStore::class.java.getName() -> {
                    RoomStoreImpl.instance
                }

                else -> {
                    logger.warn("getStore ${targetClass.getName()} roomID is empty")

                    val targetStores = roomStores.getOrPut("") {
                        ConcurrentHashMap()
                    }

                    val key = targetClass.getName()

                    targetStores.getOrPut(key) {
                        when (key) {
                            BarrageStore::class.java.getName() -> {
                                BarrageStoreImpl("")
                            }

                            BattleStore::class.java.getName() -> {
                                BattleStoreImpl("")
                            }

                            CoGuestStore::class.java.getName() -> {
                                CoGuestStoreImpl("")
                            }

                            CoHostStore::class.java.getName() -> {
                                CoHostStoreImpl("")
                            }

                            GiftStore::class.java.getName() -> {
                                GiftStoreImpl("")
                            }

                            LikeStore::class.java.getName() -> {
                                LikeStoreImpl("")
                            }

                            LiveAudienceStore::class.java.getName() -> {
                                LiveAudienceStoreImpl("")
                            }

                            LiveSeatStore::class.java.getName() -> {
                                LiveSeatStoreImpl("")
                            }

                            LiveSummaryStore::class.java.getName() -> {
                                LiveSummaryStoreImpl("")
                            }

                            MusicStore::class.java.getName() -> {
                                MusicStoreImpl("")
                            }

                            RoomParticipantStore::class.java.getName() -> {
                                RoomParticipantStoreImpl("")
                            }

                            AITranscriberStore::class.java.getName() -> {
                                AiTranscriberStoreImpl("")
                            }

                            else -> {
                                throw Exception("type is not supported")
                            }
                        }
                    }
                }
            } as DeviceStore
            // The device reset runs last, after the beauty and audio-effect resets. destroyRoom
            // itself makes no setFocus call, so the focus chosen by the last switchScene is
            // changed here only if reset changes it.
            store.reset()
        }
    }
}
