package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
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
import io.trtc.tuikit.atomicxcore.impl.ai.AiTranscriberStoreImpl
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import io.trtc.tuikit.atomicxcore.impl.device.MusicStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import java.util.concurrent.ConcurrentHashMap
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl

/**
 * Music player Store interface.
 *
 * Supports audio playback with volume and pitch adjustment.
 */
abstract class MusicStore {
    /**
     * Music player state (read-only).
     */
    abstract val musicState: MusicState

    /**
     * Add a music playback event listener.
     *
     * @param listener Listener.
     */
    abstract fun addMusicListener(listener: MusicListener?)

    /**
     * Remove a music playback event listener.
     *
     * @param listener Listener.
     */
    abstract fun removeMusicListener(listener: MusicListener?)

    /**
     * Start playing music.
     *
     * @param url Music URL.
     * @param completion Completion callback.
     */
    abstract fun startPlay(url: String, completion: CompletionHandler?)

    /**
     * Pause playback.
     */
    abstract fun pausePlay()

    /**
     * Resume playback.
     */
    abstract fun resumePlay()

    /**
     * Stop playback.
     */
    abstract fun stopPlay()

    /**
     * Seek music.
     * @param ms Seek position in milliseconds.
     */
    abstract fun seek(ms: Int)

    /**
     * Set music volume.
     */
    abstract fun setMusicVolume(volume: Int)

    /**
     * Set audio pitch.
     *
     * @param pitch Pitch value.
     */
    abstract fun setPitch(pitch: Double)

    companion object {
        /**
         * Get the MusicStore instance bound to the specified live room.
         * 
         * The instance is created on first use and cached per liveID.
         * 
         * @param liveID The live room ID to bind
         * @return MusicStore instance bound to the specified room
         * @throws Exception if the store type is not supported
         */
        @JvmStatic
        @Throws(Exception::class)
        fun create(liveID: String): MusicStore {
            val registryHolder = StoreFactory.shared
            // Each check compares this class name with another store type's name. A match returns
            // that type's store from its holder, with no per-room caching.
            if (MusicStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.instance as MusicStore
            }
            if (MusicStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as MusicStore
            }
            if (MusicStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as MusicStore
            }
            if (MusicStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as MusicStore
            }
            if (MusicStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as MusicStore
            }
            
            // An empty liveID is only logged, not rejected. It still gets its own registry entry,
            // which every caller passing an empty ID shares.
            if (liveID.isEmpty()) {
                registryHolder.logger.log(
                    1,
                    "getStore ${MusicStore::class.java.simpleName} roomID is empty"
                )
            }
            // Stores are keyed first by liveID and then by class name. Each room therefore holds
            // at most one store of each type.
            val roomRegistry = registryHolder.roomStores.getOrPut(liveID) {
                ConcurrentHashMap()
            }
            // Because the key is the class name, repeated create calls with the same liveID return
            // the same cached instance. The impl is built only on the first call.
            val storeKey = MusicStore::class.java.name
            return roomRegistry.getOrPut(storeKey) {
                // The name is matched against every room-level store type, and for this class the
                // MusicStoreImpl branch is the one taken. An unlisted type reaches else and
                // throws, which is what the @Throws declaration exposes to Java callers.
                when (MusicStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                    BattleStore::class.java.name -> BattleStoreImpl(liveID)
                    CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                    CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                    GiftStore::class.java.name -> GiftStoreImpl(liveID)
                    LikeStore::class.java.name -> LikeStoreImpl(liveID)
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                    // MusicStoreImpl receives the liveID, so it is bound to the room it is cached
                    // under.
                    MusicStore::class.java.name -> MusicStoreImpl(liveID)
                    RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl(liveID)
                    AITranscriberStore::class.java.name -> AiTranscriberStoreImpl(liveID)
                    else -> throw Exception("type is not supported")
                }
            } as MusicStore
        }
    }

}
