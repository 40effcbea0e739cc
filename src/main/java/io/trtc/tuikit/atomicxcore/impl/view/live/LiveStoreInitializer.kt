/*
 * Looks up the shared live-list store and device store, then starts coroutines in the given scope
 * that link each of them to the LiveRoomStateManager. Both lookups switch on a constant type name,
 * so each one resolves to a process-wide singleton instead of a roomID-keyed instance. One call
 * launches one coroutine for the live-list store and five for the device store, and they all run
 * side by side with no order among them. They end when the scope is cancelled, and nothing stops a
 * second initialize call from launching a second set.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory

/**
 * 直播Store初始化器
 *
 * 负责初始化所有直播相关的Store监听器
 *
 * ## 初始化流程
 * 1. 初始化各个Store
 * 2. 注册事件监听器
 *
 * @param scope 协程作用域
 * @param viewModel 共享状态管理器
 */
internal class LiveStoreInitializer(
    private val scope: CoroutineScope,
    private val viewModel: LiveRoomStateManager
) {
    
    /**
     * 获取LiveListStore和DeviceStore并启动监听协程
     */
    fun initialize() {
        // 初始化LiveListStore
        val storeFactory = StoreFactory.shared
        // The subject is LiveListStore's own class name, so this lookup resolves to the
        // LiveListStoreImpl shared instance. Each branch casts its result, and the cast throws
        // ClassCastException if the returned object is not a LiveListStore.
        val liveListStore = when (LiveListStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.instance as LiveListStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.instance as LiveListStore
            DeviceStore::class.java.name -> DeviceStoreImpl.shared as LiveListStore
            // This branch matches the subject, so the result is the same LiveListStoreImpl
            // instance that other code reaches through LiveListStoreImpl.instance, and any state
            // it holds is shared with them.
            LiveListStore::class.java.name -> LiveListStoreImpl.instance as LiveListStore
            RoomStore::class.java.name -> RoomStoreImpl.instance as LiveListStore
            else -> {
                // Fallback path: it logs at level 1 that no roomID was given, then caches a
                // room-scoped store under the empty roomID.
                val logger = storeFactory.logger
                logger.log(1, "getStore ${LiveListStore::class.java.name} roomID is empty")
                // 按roomID缓存的Store表，此处roomID为空
                val roomStores = storeFactory.roomStores.getOrPut("") { ConcurrentHashMap() }
                // getOrPut builds the store only when the name is missing from that map, so later
                // lookups return the cached instance. The inner when picks the implementation by
                // type name and throws for any other type.
                roomStores.getOrPut(LiveListStore::class.java.name) {
                    when (LiveListStore::class.java.name) {
                        // Each implementation here is built with an empty roomID, which matches
                        // the empty key of the enclosing map.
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
                } as LiveListStore
            }
        }
        // launch returns at once, so the device lookup below does not wait for the live-list
        // coroutine. An exception from the lambda goes to the scope, not back to initialize.
        scope.launch { LiveListRefreshLambda(viewModel, liveListStore)() }
        
        // 初始化DeviceStore
        val storeFactoryForDevice = StoreFactory.shared
        // This is the same lookup as above, keyed by DeviceStore. It resolves to the
        // DeviceStoreImpl shared instance.
        val deviceStore = when (DeviceStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.instance as DeviceStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.instance as DeviceStore
            // This branch matches the subject and yields the DeviceStoreImpl shared instance,
            // which all five coroutines below receive.
            DeviceStore::class.java.name -> DeviceStoreImpl.shared as DeviceStore
            LiveListStore::class.java.name -> LiveListStoreImpl.instance as DeviceStore
            RoomStore::class.java.name -> RoomStoreImpl.instance as DeviceStore
            else -> {
                // Same fallback as the live-list lookup, keyed by DeviceStore's name in the same
                // empty-roomID map.
                val logger = storeFactoryForDevice.logger
                logger.log(1, "getStore ${DeviceStore::class.java.name} roomID is empty")
                // 按roomID缓存的Store表，此处roomID为空
                val roomStores = storeFactoryForDevice.roomStores.getOrPut("") { ConcurrentHashMap() }
                roomStores.getOrPut(DeviceStore::class.java.name) {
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
                } as DeviceStore
            }
        }
        // Each device coroutine gets its own launch, so a lambda that suspends for a long time
        // does not delay the others. All five write into the same viewModel, and nothing orders
        // those writes.
        scope.launch { DeviceStoreInitLambda(viewModel, deviceStore)() }
        scope.launch { DeviceStoreResetLambda(viewModel, deviceStore)() }
        scope.launch { DeviceStoreCameraLambda(viewModel, deviceStore)() }
        scope.launch { DeviceStoreMicLambda(viewModel, deviceStore)() }
        // If any of these lambdas fails, the usual coroutine rules apply. In a plain scope the
        // failure cancels the scope and the sibling coroutines with it, while a supervisor scope
        // keeps the siblings running.
        scope.launch { DeviceStateObserverLambda(viewModel, deviceStore)() }
    }
}
