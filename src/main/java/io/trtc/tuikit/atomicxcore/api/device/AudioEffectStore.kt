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
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import java.util.concurrent.ConcurrentHashMap

/// Audio effect store
///
/// # Overview
/// AudioEffectStore manages audio effects, including reverb effects,
/// voice changing effects, and in-ear monitoring.
///
/// # Core Capabilities
/// 1. **Reverb Effect**: Reverb effects such as KTV and auditorium
/// 2. **Voice Changing Effect**: Voice transformations such as child voice or man voice
/// 3. **In-Ear Monitoring**: Enable/disable in-ear monitoring and adjust its volume
abstract class AudioEffectStore {
    /// Audio effect state
    abstract val audioEffectState: AudioEffectState

    /// Set voice-changing effect
    ///
    /// - parameter type: Voice-changing effect type
    abstract fun setAudioChangerType(type: AudioChangerType)

    /// Set reverb effect
    ///
    /// - parameter type: Reverb effect type
    abstract fun setAudioReverbType(type: AudioReverbType)

    /// Enable or disable in-ear monitoring
    ///
    /// - parameter enable: true: Enable in-ear monitoring; false: Disable in-ear monitoring
    abstract fun setVoiceEarMonitorEnable(enable: Boolean)

    /// Set in-ear monitoring volume
    ///
    /// - parameter volume: Volume level
    abstract fun setVoiceEarMonitorVolume(volume: Int)

    /// Reset all audio effect settings
    abstract fun reset()

    companion object {
        // Exposed as a static method so Java callers can call AudioEffectStore.shared() without
        // going through Companion.
        @JvmStatic
        fun shared(): AudioEffectStore {
            // Read only for the side effect of touching the property. The value is discarded, and
            // this runs before the registry lookup on the next line.
            StoreFactory.shared
            // Fetched before the type dispatch and before roomId is checked.
            val storeFactory = StoreFactory.shared
            val roomId = ""
            // The subject is this class's own name, so the AudioEffectStore branch below is the
            // one that matches. shared() returns from there.
            when (AudioEffectStore::class.java.name) {
                BaseBeautyStore::class.java.name -> {
                    BaseBeautyStoreImpl.instance
                    return BaseBeautyStoreImpl.instance as AudioEffectStore
                }
                DeviceStore::class.java.name -> {
                    DeviceStoreImpl.shared
                    return DeviceStoreImpl.shared as AudioEffectStore
                }
                // Matches the subject above, so every call to shared() ends in this branch.
                AudioEffectStore::class.java.name -> {
                    // Touched only for its side effect; the value is not used.
                    AudioEffectStoreImpl.instance
                    // The one lazily built instance, so repeated calls get the same store.
                    return AudioEffectStoreImpl.instance as AudioEffectStore
                }
                LiveListStore::class.java.name -> {
                    LiveListStoreImpl.instance
                    return LiveListStoreImpl.instance as AudioEffectStore
                }
                RoomStore::class.java.name -> {
                    RoomStoreImpl.instance
                    return RoomStoreImpl.instance as AudioEffectStore
                }
            }

            if (roomId.isEmpty()) {
                storeFactory.logger.sendLog(
                    1, "getStore ${AudioEffectStore::class.java.name} roomID is empty"
                )
            }

            return storeFactory.roomStores.getOrPut(roomId) { ConcurrentHashMap() }.let { perRoom ->
                val key = AudioEffectStore::class.java.name
                perRoom.getOrPut(key) {
                    when (AudioEffectStore::class.java.name) {
                        AITranscriberStore::class.java.name -> AiTranscriberStoreImpl(roomId)
                        MusicStore::class.java.name -> MusicStoreImpl(roomId)
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(roomId)
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(roomId)
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl(roomId)
                        CoGuestStore::class.java.name -> CoGuestStoreImpl(roomId)
                        CoHostStore::class.java.name -> CoHostStoreImpl(roomId)
                        BattleStore::class.java.name -> BattleStoreImpl(roomId)
                        BarrageStore::class.java.name -> BarrageStoreImpl(roomId)
                        GiftStore::class.java.name -> GiftStoreImpl(roomId)
                        LikeStore::class.java.name -> LikeStoreImpl(roomId)
                        RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl(roomId)

                        else -> throw Exception("type is not supported")
                    }
                }
            } as AudioEffectStore
        }
    }
}
