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
 * 观众连麦（CoGuest）管理类。
 *
 * **主要功能**：
 * 1. 观众视角：申请/取消申请上麦、接受/拒绝主播邀请。
 * 2. 主播视角：邀请/取消邀请上麦、接受/拒绝上麦申请。
 * 3. 断开当前连麦。
 * 4. 添加/移除观众视角与主播视角的回调监听。
 *
 * **使用方法**：
 * 1. 通过 [create] 方法获取 CoGuestStore 实例。
 * 2. 观众视角：调用 [applyForSeat]/[cancelApplication]/[acceptInvitation] 等方法，
 *    通过 [addGuestListener]/[removeGuestListener] 管理回调。
 * 3. 主播视角：调用 [inviteToSeat]/[rejectApplication]/[disconnect] 等方法，
 *    通过 [addHostListener]/[removeHostListener] 管理回调。
 *
 * @see CoGuestState 用于状态
 * @see GuestListener 用于观众视角回调
 * @see HostListener 用于主播视角回调
 */
abstract class CoGuestStore {

    /**
     * Repeated create calls with the same liveID return the object cached in the shared registry,
     * not a new one.
     */
    companion object {
        /**
         * 获取指定房间的 CoGuestStore 实例。
         *
         * 每个房间拥有独立的 CoGuestStore 实例，相同 liveID 返回同一个实例。
         *
         * @param liveID 房间id（同一个直播间liveId和roomId相同）
         * @return CoGuestStore 实例
         */
        @JvmStatic
        fun create(liveID: String): CoGuestStore {
            // The registry is fetched first because both the empty-ID log and the per-room cache
            // below use it.
            val registry = StoreFactory.shared
            // 全局共享的 Store 不按房间区分
            if (CoGuestStore::class.java.name == AudioEffectStore::class.java.name) {
                // These checks compare class names, so only an exact type match returns a
                // process-wide instance. That early return ignores liveID and skips the per-room
                // cache entirely.
                return AudioEffectStoreImpl.instance as CoGuestStore
            }
            if (CoGuestStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as CoGuestStore
            }
            if (CoGuestStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as CoGuestStore
            }
            if (CoGuestStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as CoGuestStore
            }
            if (CoGuestStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as CoGuestStore
            }
            // An empty liveID is only logged at level 1 and creation continues. The store is then
            // cached under the empty key, so every caller passing an empty ID shares one instance.
            if (liveID.isEmpty()) {
                registry.logger.log(
                    1,
                    ClassTagBuilder.appendClassName(
                        CoGuestStore::class.java,
                        StringBuilder("getStore "),
                        " roomID is empty",
                        registry.logger,
                        "message"
                    )
                )
            }
            // 每个房间一组 Store，按类型名缓存
            val roomStores = registry.roomStores.getOrPut(liveID) { ConcurrentHashMap() }
            // The class name is this type's slot inside the room's map. Every call must
            // produce the same key, or a second instance would be created for the same room.
            val key = CoGuestStore::class.java.name
            // The constructor below runs only when nothing is cached under key. Otherwise the
            // cached store is returned as is, even though an earlier call created it.
            val store = roomStores.getOrPut(key) {
                // Dispatch uses CoGuestStore's own class name, so here only the CoGuestStoreImpl
                // branch matches. A name absent from the list throws Exception, and nothing is
                // cached for that key.
                when (CoGuestStore::class.java.name) {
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
            // The cached value is cast back to this type. Any other type stored under the same key
            // would make the cast throw ClassCastException.
            return store as CoGuestStore
        }
    }

    /**
     * 连麦状态。
     */
    abstract val coGuestState: CoGuestState

    // MARK: - 观众视角 API

    /**
     * 申请上麦。
     *
     * @param seatIndex 目标座位索引
     * @param timeout 申请超时时间
     * @param extraInfo 扩展信息
     * @param completion 完成回调
     */
    abstract fun applyForSeat(seatIndex: Int, timeout: Int, extraInfo: String?, completion: CompletionHandler?)

    /**
     * 取消上麦申请。
     *
     * @param completion 完成回调
     */
    abstract fun cancelApplication(completion: CompletionHandler?)

    /**
     * 接受主播邀请。
     *
     * @param inviterID 主播用户 ID
     * @param completion 完成回调
     */
    abstract fun acceptInvitation(inviterID: String?, completion: CompletionHandler?)

    /**
     * 拒绝主播邀请。
     *
     * @param inviterID 主播用户 ID
     * @param completion 完成回调
     */
    abstract fun rejectInvitation(inviterID: String?, completion: CompletionHandler?)
    // MARK: - 主播视角 API

    /**
     * 邀请用户上麦。
     *
     * @param inviteeID 目标用户 ID
     * @param seatIndex 座位号
     * @param timeout 邀请超时时间
     * @param extraInfo 扩展信息
     * @param completion 完成回调
     */
    abstract fun inviteToSeat(inviteeID: String?, seatIndex: Int, timeout: Int, extraInfo: String?, completion: CompletionHandler?)

    /**
     * 取消上麦邀请。
     *
     * @param inviteeID 目标用户 ID
     * @param completion 完成回调
     */
    abstract fun cancelInvitation(inviteeID: String?, completion: CompletionHandler?)

    /**
     * 接受上麦申请。
     *
     * @param userID 观众用户 ID
     * @param completion 完成回调
     */
    abstract fun acceptApplication(userID: String?, completion: CompletionHandler?)

    /**
     * 拒绝上麦申请。
     *
     * @param userID 观众用户 ID
     * @param completion 完成回调
     */
    abstract fun rejectApplication(userID: String?, completion: CompletionHandler?)

    // MARK: - 公共方法

    /**
     * 断开当前连麦。
     *
     * @param completion 完成回调
     *
     * 观众和主播视角通用。
     */
    abstract fun disconnect(completion: CompletionHandler?)

    // MARK: - 观众视角回调管理

    /**
     * 添加观众视角回调监听。
     *
     * @param listener 观众视角回调
     */
    abstract fun addGuestListener(listener: GuestListener?)

    /**
     * 移除观众视角回调监听。
     *
     * @param listener 要移除的观众视角回调
     */
    abstract fun removeGuestListener(listener: GuestListener?)

    // MARK: - 主播视角回调管理

    /**
     * 添加主播视角回调监听。
     *
     * @param listener 主播视角回调
     */
    abstract fun addHostListener(listener: HostListener?)

    /**
     * 移除主播视角回调监听。
     *
     * @param listener 要移除的主播视角回调
     */
    abstract fun removeHostListener(listener: HostListener?)
}
