/*
 * Declares the abstract store for a room's AI transcription and interpretation features, and a
 * factory that hands out one cached instance per room. The factory goes through the shared
 * StoreFactory. It first checks a set of global store types, then fetches or builds an
 * implementation in a per-room map keyed by store class name. As a result, every caller using the
 * same room ID shares one object and its state. Results are observed through transcriberState,
 * while the realtime-transcriber methods and listener hooks stay as deprecated entry points.
 */
package io.trtc.tuikit.atomicxcore.api.ai

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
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
import io.trtc.tuikit.atomicxcore.impl.ai.AiTranscriberStoreImpl
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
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
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory

/**
 * Callers obtain instances only through create, which returns the concrete implementation cast to
 * this abstract type.
 */
abstract class AITranscriberStore {
    companion object {
        /**
         * Compiled as a static method, so Java code can call AITranscriberStore.create(roomID)
         * without going through Companion.
         */
        @JvmStatic
        fun create(roomID: String): AITranscriberStore {
            // StoreFactory.shared supplies both the logger and the room-to-stores cache used
            // below, so all stores created here live in one process-wide table.
            val storeFactory = StoreFactory.shared
            // Global stores are shared singletons, not bound to a room
            if (AITranscriberStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.instance as AITranscriberStore
            }
            if (AITranscriberStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as AITranscriberStore
            }
            if (AITranscriberStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as AITranscriberStore
            }
            if (AITranscriberStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as AITranscriberStore
            }
            if (AITranscriberStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as AITranscriberStore
            }
            // An empty room ID is only logged at level 1, not rejected; execution continues and
            // the store is cached under that empty key like any other room.
            if (roomID.isEmpty()) {
                storeFactory.logger.log(1, "getStore ${AITranscriberStore::class.java.simpleName} roomID is empty")
            }
            // Room-bound stores are cached per room and per store type
            val roomStores = storeFactory.roomStores.getOrPut(roomID) { ConcurrentHashMap() }
            // The inner key is the fully qualified class name, so a room holds at most one store
            // of this type. The builder lambda runs only when no entry exists. For example,
            // create("r1") twice returns the same object, while create("r2") builds a separate
            // one.
            val store = roomStores.getOrPut(AITranscriberStore::class.java.name) {
                when (AITranscriberStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(roomID)
                    BattleStore::class.java.name -> BattleStoreImpl(roomID)
                    CoGuestStore::class.java.name -> CoGuestStoreImpl(roomID)
                    CoHostStore::class.java.name -> CoHostStoreImpl(roomID)
                    GiftStore::class.java.name -> GiftStoreImpl(roomID)
                    LikeStore::class.java.name -> LikeStoreImpl(roomID)
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(roomID)
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl(roomID)
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(roomID)
                    MusicStore::class.java.name -> MusicStoreImpl(roomID)
                    RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl(roomID)
                    // For this type the lookup resolves here, constructing AiTranscriberStoreImpl
                    // bound to the given room ID.
                    AITranscriberStore::class.java.name -> AiTranscriberStoreImpl(roomID)
                    else -> throw Exception("type is not supported")
                }
            }
            // The cache holds values of a common type, so the entry is cast back to this store
            // type before returning.
            return store as AITranscriberStore
        }
    }

    /**
     * Current transcription state for this room, exposed for observation in place of the
     * deprecated listener callbacks.
     */
    abstract val transcriberState: TranscriberState

    /**
     * The three deprecated realtime methods take a single TranscriberConfig and report through the
     * same nullable CompletionHandler as their replacements.
     */
    @Deprecated("Use startTranscription instead")
    abstract fun startRealtimeTranscriber(config: TranscriberConfig, completion: CompletionHandler?)
    @Deprecated("Use stopTranscription instead")
    abstract fun stopRealtimeTranscriber(completion: CompletionHandler?)
    @Deprecated("Use updateTranscription instead")
    abstract fun updateRealtimeTranscriber(config: TranscriberConfig, completion: CompletionHandler?)

    /**
     * Listener registration accepts null; these calls sit alongside transcriberState for callers
     * not yet moved to state observation.
     */
    @Deprecated("Use transcriberState to observe state changes instead")
    abstract fun addAITranscriberListener(listener: AITranscriberStoreListener?)
    @Deprecated("Use transcriberState to observe state changes instead")
    abstract fun removeAITranscriberListener(listener: AITranscriberStoreListener?)

    /**
     * Interpretation calls take the caller's own spoken language, plus an optional config that
     * defaults to a fresh InterpretationConfig. The completion defaults to null, so callers may
     * omit both.
     */
    abstract fun startInterpretation(myLanguage: SourceLanguage, config: InterpretationConfig = InterpretationConfig(), completion: CompletionHandler? = null)
    abstract fun stopInterpretation(completion: CompletionHandler? = null)
    abstract fun updateInterpretation(myLanguage: SourceLanguage, config: InterpretationConfig = InterpretationConfig(), completion: CompletionHandler? = null)
    /**
     * Volume is a plain Int; its accepted range is decided by the implementation, not checked
     * here.
     */
    abstract fun setInterpretationVolume(volume: Int, completion: CompletionHandler? = null)
    /**
     * Transcription calls mirror the interpretation trio but use TranscriptionConfig, again
     * defaulting config and completion.
     */
    abstract fun startTranscription(myLanguage: SourceLanguage, config: TranscriptionConfig = TranscriptionConfig(), completion: CompletionHandler? = null)
    abstract fun stopTranscription(completion: CompletionHandler? = null)
    abstract fun updateTranscription(myLanguage: SourceLanguage, config: TranscriptionConfig = TranscriptionConfig(), completion: CompletionHandler? = null)
}
