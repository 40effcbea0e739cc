package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.ai.ClassTagBuilder
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.impl.ai.AiTranscriberStoreImpl
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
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

import org.json.JSONException

/**
 * Instances come only from create(); the internal constructor keeps subclassing inside this
 * module, where LiveSeatStoreImpl is built.
 */
public abstract class LiveSeatStore internal constructor() {

    /**
     * User IDs with an audio stream. Being a set, adding the same ID twice leaves one entry;
     * mutableSetOf keeps insertion order.
     */
    internal val hasAudioStreamUserList: MutableSet<String> = mutableSetOf<String>()
    /**
     * User IDs with a video stream, held under the same set rules as the audio list.
     */
    internal val hasVideoStreamUserList: MutableSet<String> = mutableSetOf<String>()

    public companion object {
        // Lets Java callers write LiveSeatStore.create(liveID) without going through Companion.
        @JvmStatic
        public fun create(liveID: String): LiveSeatStore {
            // The same factory supplies both the logger and the map of stores grouped by liveID.
            val factory: StoreFactory = StoreFactory.shared
            // Shared stores are not kept per live room and are returned directly.
            if (LiveSeatStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.instance as LiveSeatStore
            }
            if (LiveSeatStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as LiveSeatStore
            }
            if (LiveSeatStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as LiveSeatStore
            }
            if (LiveSeatStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as LiveSeatStore
            }
            if (LiveSeatStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as LiveSeatStore
            }
            // Logging uses the factory's logger at level 1 before any lookup runs.
            val logger: TuikitLogger = factory.logger
            logger.log(
                1,
                ClassTagBuilder.appendClassName(
                    LiveSeatStore::class.java,
                    StringBuilder("getStore "),
                    " roomID is empty",
                    logger,
                    "message"
                )
            )
            // Each liveID gets its own inner ConcurrentHashMap on first use, so every store of one
            // live room sits in the same inner map.
            val stores = factory.roomStores.getOrPut(liveID) { ConcurrentHashMap<String, Any>() }
            // The key inside the room's map is this class's name, not
            // liveID, which is already the outer key.
            val key = LiveSeatStore::class.java.name
            // The block runs only when nothing is stored under the key, so repeated create calls
            // for the same liveID and key return the one existing instance.
            val store = stores.getOrPut(key) {
                val name = LiveSeatStore::class.java.name
                // Chooses the implementation by class name; here name is always LiveSeatStore's,
                // so LiveSeatStoreImpl(liveID) is built. A name with no branch throws "type is not
                // supported" and nothing is stored.
                when (name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                    BattleStore::class.java.name -> BattleStoreImpl(liveID)
                    CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                    CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                    GiftStore::class.java.name -> GiftStoreImpl(liveID)
                    LikeStore::class.java.name -> LikeStoreImpl(liveID)
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                    MusicStore::class.java.name -> MusicStoreImpl(liveID)
                    RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl(liveID)
                    AITranscriberStore::class.java.name -> AiTranscriberStoreImpl(liveID)
                    else -> throw Exception("type is not supported")
                }
            }
            // Throws ClassCastException if the key already held a store of another type.
            return store as LiveSeatStore
        }
    }

    /**
     * Get the state of the live seat store.
     *
     * @return LiveSeatState holding the seat-related state.
     */
    public abstract val liveSeatState: LiveSeatState

    /**
     * Add a seat event listener.
     *
     * @param listener LiveSeatListener to receive seat-related events.
     */
    public abstract fun addLiveSeatEventListener(listener: LiveSeatListener?)

    /**
     * Remove a seat event listener.
     *
     * @param listener LiveSeatListener to remove.
     */
    public abstract fun removeLiveSeatEventListener(listener: LiveSeatListener?)

    /**
     * Take a seat on the live stream.
     *
     * @param seatIndex Seat index.
     * @param completion Callback for completion handling.
     */
    public abstract fun takeSeat(seatIndex: Int, completion: CompletionHandler?)

    /**
     * Set a user as a featured host.
     *
     * @param userID User ID of the target user.
     * @param completion Callback for completion handling.
     */
    @Throws(JSONException::class)
    public abstract fun setFeaturedHost(userID: String, completion: CompletionHandler?)

    /**
     * Remove a user from the featured host list.
     *
     * @param userID User ID of the target user.
     * @param completion Callback for completion handling.
     */
    @Throws(JSONException::class)
    public abstract fun revokeFeaturedHost(userID: String, completion: CompletionHandler?)

    /**
     * Leave the current seat.
     *
     * @param completion Callback for completion handling.
     */
    public abstract fun leaveSeat(completion: CompletionHandler?)

    /**
     * Move a participant to a different seat.
     *
     * @param userID Target user ID to move.
     * @param targetIndex Destination seat index.
     * @param policy Behavior when target seat is occupied, defaults to ABORT_WHEN_OCCUPIED.
     * @param completion Callback indicating the result.
     */
    public abstract fun moveUserToSeat(userID: String?, targetIndex: Int, policy: MoveSeatPolicy? = MoveSeatPolicy.ABORT_WHEN_OCCUPIED, completion: CompletionHandler?)

    /**
     * Mute the microphone.
     */
    public abstract fun muteMicrophone()

    /**
     * Unmute the microphone.
     *
     * @param completion Callback for completion handling.
     */
    public abstract fun unmuteMicrophone(completion: CompletionHandler?)

    /**
     * Lock a seat to prevent others from taking it.
     *
     * @param seatIndex Seat index.
     * @param completion Callback for completion handling.
     */
    public abstract fun lockSeat(seatIndex: Int, completion: CompletionHandler?)

    /**
     * Unlock a seat.
     *
     * @param seatIndex Seat index.
     * @param completion Callback for completion handling.
     */
    public abstract fun unlockSeat(seatIndex: Int, completion: CompletionHandler?)

    /**
     * Kick a participant out of the seat.
     *
     * @param userID Target user ID to kick off seat.
     * @param completion Callback for completion handling.
     */
    public abstract fun kickUserOutOfSeat(userID: String?, completion: CompletionHandler?)

    /**
     * Close a participant's microphone.
     *
     * @param userID Target user ID to close microphone.
     * @param completion Callback for completion handling.
     */
    public abstract fun closeRemoteMicrophone(userID: String?, completion: CompletionHandler?)

    /**
     * Close a participant's camera.
     *
     * @param userID Target user ID to close camera.
     * @param completion Callback for completion handling.
     */
    public abstract fun closeRemoteCamera(userID: String?, completion: CompletionHandler?)

    /**
     * Open a participant's microphone.
     *
     * @param userID Target user ID to open microphone.
     * @param policy Device control policy.
     * @param completion Callback for completion handling.
     */
    public abstract fun openRemoteMicrophone(userID: String?, policy: DeviceControlPolicy, completion: CompletionHandler?)

    /**
     * Open a participant's camera.
     *
     * @param userID Target user ID to open camera.
     * @param policy Device control policy.
     * @param completion Callback for completion handling.
     */
    public abstract fun openRemoteCamera(userID: String?, policy: DeviceControlPolicy, completion: CompletionHandler?)

}
