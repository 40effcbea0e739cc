/*
 * Declares the abstract contract for controlling local media devices: camera, microphone, screen
 * sharing, a camera preview test, volumes and audio routing. Callers read current values through
 * deviceState and issue commands through the abstract methods; only the three open/test calls take
 * a CompletionHandler. The companion's shared() is the entry point: it compares class names
 * against known store types, and because DeviceStore matches itself, it hands back
 * DeviceStoreImpl.shared. The other methods return nothing.
 */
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
import io.trtc.tuikit.atomicxcore.api.view.CameraView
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
 * Subclasses supply all behaviour; shared() returns a DeviceStoreImpl object typed as this
 * abstract class.
 */
abstract class DeviceStore {
    /**
     * Abstract, so the implementing subclass decides what state object is exposed here.
     */
    abstract val deviceState: DeviceState

    /**
     * The completion handler is nullable, so callers that do not need the outcome may pass null.
     */
    abstract fun openLocalCamera(isFront: Boolean, completion: CompletionHandler?)

    abstract fun closeLocalCamera()

    abstract fun openLocalMicrophone(completion: CompletionHandler?)

    abstract fun closeLocalMicrophone()

    abstract fun switchCamera(isFront: Boolean)

    /**
     * MirrorType.parse turns any unknown integer into AUTO, so integer-sourced values never fail
     * to map.
     */
    abstract fun switchMirror(mirrorType: MirrorType)

    abstract fun updateVideoQuality(quality: VideoQuality)

    abstract fun startScreenShare()

    abstract fun stopScreenShare()

    /**
     * Takes the view to render the test preview into; completion may be null, as in the other open
     * calls.
     */
    abstract fun startCameraTest(cameraView: CameraView, completion: CompletionHandler?)

    abstract fun stopCameraTest()

    abstract fun setOutputVolume(volume: Int)

    abstract fun setAudioRoute(audioRoute: AudioRoute)

    abstract fun setCaptureVolume(volume: Int)

    /**
     * Marked internal, so only code compiled in the same module can call it.
     */
    internal abstract fun setFocus(owner: DeviceFocusOwner)

    abstract fun reset()

    companion object {
        // @JvmStatic lets Java callers write DeviceStore.shared() instead of going through
        // Companion.
        @JvmStatic
        fun shared(): DeviceStore {
            // Fetched first because the later branches use its logger and its per-room store map.
            val factory = StoreFactory.shared
            // Singleton stores are not kept per room
            if (DeviceStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.instance as DeviceStore
            }
            if (DeviceStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as DeviceStore
            }
            // Both sides name DeviceStore itself, so this test always passes. Every call therefore
            // returns DeviceStoreImpl.shared.
            if (DeviceStore::class.java.name == DeviceStore::class.java.name) {
                // Kotlin's `as` throws ClassCastException if the object is not a DeviceStore, so
                // the call fails loudly instead of returning null.
                return DeviceStoreImpl.shared as DeviceStore
            }
            if (DeviceStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as DeviceStore
            }
            if (DeviceStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as DeviceStore
            }
            factory.logger.log(1, "getStore " + DeviceStore::class.java.name + " roomID is empty")
            // Room-bound stores are cached per room ID, then per store class name
            val roomStores = factory.roomStores.getOrPut("") { ConcurrentHashMap() }
            val key = DeviceStore::class.java.name
            val store = roomStores.getOrPut(key) {
                when (DeviceStore::class.java.name) {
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
            return store as DeviceStore
        }
    }
}
