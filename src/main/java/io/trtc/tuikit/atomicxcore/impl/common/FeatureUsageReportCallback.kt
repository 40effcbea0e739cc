package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * Result callback of the feature-usage report; the report is fire-and-forget, so the result is
 * ignored.
 */
class FeatureUsageReportCallback : V2TIMValueCallback<Any> {
    override fun onSuccess(result: Any?) {}

    override fun onError(code: Int, desc: String?) {}
}
