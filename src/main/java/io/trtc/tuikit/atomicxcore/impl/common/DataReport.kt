/*
 * Sends usage reports to the chat SDK and the room engine through their experimental-API entry
 * points. Atomic and interaction metrics share reportMetricsImpl, which sends the metric's integer
 * value. reportComponent sends the stored framework value along with a component number, so
 * setFramework must be called before it for a non-default framework to be included.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMManager
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object DataReport {
    /**
     * Starts at 1 and is read only by reportComponent.
     */
    private var framework = 1

    @JvmStatic
    fun reportAtomicMetrics(type: AtomicMetrics) {
        reportMetricsImpl(type.value)
    }

    @JvmStatic
    fun reportComponent(component: Int) {
        // Any exception while building the JSON or calling the engine is caught and dropped, so a
        // failed report does not reach the caller.
        try {
            val params = JSONObject()
            params.put("framework", framework)
            params.put("component", component)
            params.put("language", 2)

            val callJson = JSONObject()
            callJson.put("api", "setFramework")
            callJson.put("params", params)

            TUIRoomEngine.sharedInstance()
                .callExperimentalAPI(callJson.toString(), null)
        } catch (e: Exception) {
            // ignore
        }
    }

    @JvmStatic
    fun reportInteractionMetrics(type: InteractionMetrics) {
        reportMetricsImpl(type.value)
    }

    @JvmStatic
    fun reportUIPlatform(platform: Int) {
        V2TIMManager.getInstance().callExperimentalAPI("setUIPlatform", platform, null)
    }

    @JvmStatic
    fun setFramework(framework: Int) {
        this.framework = framework
    }

    private fun reportMetricsImpl(type: Int) {
        val params = JSONObject()
        params.put("UIComponentType", type.toLong())
        V2TIMManager.getInstance().callExperimentalAPI(
            "reportTUIFeatureUsage",
            params.toString(),
            FeatureUsageReportCallback()
        )
    }
}
