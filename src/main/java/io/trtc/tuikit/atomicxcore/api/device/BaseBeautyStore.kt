/*
 * Defines the abstract contract for the base beauty filter: a baseBeautyState property, three
 * Float setters for smoothing, whitening and ruddiness, and reset(). Callers get an instance from
 * the static shared() accessor instead of constructing one. shared() runs a when over
 * BaseBeautyStore's own class name, comparing it with the names of the known store types. Only the
 * BaseBeautyStore branch can match that name, so the call returns BaseBeautyStoreImpl.instance.
 */
package io.trtc.tuikit.atomicxcore.api.device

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
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl
import java.util.concurrent.ConcurrentHashMap

/**
 * Abstract so that callers depend only on these members. The concrete behaviour lives in
 * BaseBeautyStoreImpl, which shared() returns without a cast and which must therefore be a subtype
 * of this class.
 */
abstract class BaseBeautyStore {

    companion object {
        @JvmStatic
        fun shared(): BaseBeautyStore {
            val factory = StoreFactory.shared
            // Global stores are singletons that are not bound to a room
            when (BaseBeautyStore::class.java.name) {
                AudioEffectStore::class.java.name -> return AudioEffectStoreImpl.instance as BaseBeautyStore
                // This branch matches because the when subject is BaseBeautyStore's own class
                // name. The function returns here, before the factory's logger or room-store map
                // is used.
                BaseBeautyStore::class.java.name -> return BaseBeautyStoreImpl.instance
                DeviceStore::class.java.name -> return DeviceStoreImpl.shared as BaseBeautyStore
                LiveListStore::class.java.name -> return LiveListStoreImpl.instance as BaseBeautyStore
                RoomStore::class.java.name -> return RoomStoreImpl.instance as BaseBeautyStore
            }
            factory.logger.log(1, "getStore ${BaseBeautyStore::class.java.name} roomID is empty")
            // Room-bound stores are cached per room ID, keyed by store class name
            val roomStores = factory.roomStores.getOrPut("") { ConcurrentHashMap() }
            val key = BaseBeautyStore::class.java.name
            val store = roomStores.getOrPut(key) {
                when (BaseBeautyStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl("")
                    BattleStore::class.java.name -> BattleStoreImpl("")
                    CoGuestStore::class.java.name -> CoGuestStoreImpl("")
                    CoHostStore::class.java.name -> CoHostStoreImpl("")
                    GiftStore::class.java.name -> GiftStoreImpl("")
                    LikeStore::class.java.name -> LikeStoreImpl("")
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl("")
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl("")
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl("")
                    MusicStore::class.java.name -> MusicStoreImpl("")
                    RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl("")
                    AITranscriberStore::class.java.name -> AiTranscriberStoreImpl("")
                    else -> throw Exception("type is not supported")
                }
            }
            return store as BaseBeautyStore
        }
    }

    /**
     * Callers see only a getter through this type, so they change beauty levels through the
     * setters below and never by assigning the state.
     */
    abstract val baseBeautyState: BaseBeautyState

    // ==================== Base Beauty ====================
    abstract fun setSmoothLevel(smoothLevel: Float)
    /**
     * Each setter takes one Float level. This class sets no bounds on it, so any range checking or
     * clamping is up to the implementation.
     */
    abstract fun setWhitenessLevel(whitenessLevel: Float)
    abstract fun setRuddyLevel(ruddyLevel: Float)

    // ==================== Reset ====================
    abstract fun reset()
}
