/*
 * Keeps smoothing, whitening and ruddy levels as state flows and applies each one to the room
 * engine's beauty manager. Each setter logs, reports a base beauty metric, stores the value and
 * then calls the engine. reset instead writes zero straight into the three flows and the three
 * engine levels, without reporting metrics. One shared instance is created lazily through the
 * companion object.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.liteav.beauty.TXBeautyManager

import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyState
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class BaseBeautyStoreImpl : BaseBeautyStore() {

    /**
     * All three levels start at 0, the same value reset restores.
     */
    private val smoothLevelState = MutableStateFlow(0f)
    private val whitenessLevelState = MutableStateFlow(0f)
    private val ruddyLevelState = MutableStateFlow(0f)

    private val logger = LogFactory.createLogger("BaseBeautyStoreImpl", "file", "AtomicXCore-Live", "BaseBeautyStoreImpl")
    /**
     * Taken from the room engine when the store is constructed.
     */
    private val beautyManager: TXBeautyManager = TUIRoomEngine.sharedInstance().beautyManager
    override val baseBeautyState = BaseBeautyState(smoothLevelState, whitenessLevelState, ruddyLevelState)

    override fun setSmoothLevel(smoothLevel: Float) {
        logger.log(0, "API: setSmoothLevel called with smoothLevel=$smoothLevel")
        DataReport.reportAtomicMetrics(AtomicMetrics.BASE_BEAUTY)
        smoothLevelState.update { smoothLevel }

        // Beauty style 0 is set before every smoothing level change. The whitening and ruddy
        // setters never touch the style.
        beautyManager.setBeautyStyle(0)
        beautyManager.setBeautyLevel(smoothLevel)
    }

    override fun setWhitenessLevel(whitenessLevel: Float) {
        logger.log(0, "API: setWhitenessLevel called with whitenessLevel=$whitenessLevel")
        DataReport.reportAtomicMetrics(AtomicMetrics.BASE_BEAUTY)
        whitenessLevelState.update { whitenessLevel }

        beautyManager.setWhitenessLevel(whitenessLevel)
    }

    override fun setRuddyLevel(ruddyLevel: Float) {
        logger.log(0, "API: setRuddyLevel called with ruddyLevel=$ruddyLevel")
        DataReport.reportAtomicMetrics(AtomicMetrics.BASE_BEAUTY)
        ruddyLevelState.update { ruddyLevel }

        beautyManager.setRuddyLevel(ruddyLevel)
    }

    override fun reset() {
        logger.log(0, "API: reset called")
        // Flows are written directly rather than through the setters, so reset makes no style call
        // and reports no metric.
        whitenessLevelState.value = 0f
        ruddyLevelState.value = 0f
        smoothLevelState.value = 0f

        beautyManager.setBeautyLevel(0f)
        beautyManager.setWhitenessLevel(0f)
        beautyManager.setRuddyLevel(0f)
    }

    companion object {
        val instance by lazy {
            BaseBeautyStoreImpl()
        }
    }
}
