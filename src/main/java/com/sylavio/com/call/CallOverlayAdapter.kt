/*
 * Wraps the call kit's main view for video calls so a debug overlay floats above it.
 * onCreateMainView reads the active call from CallStore and returns the given view unchanged for
 * other media types. For video, it places the view full size in a FrameLayout, then adds the
 * overlay last so it draws on top.
 */
package com.sylavio.com.call

import android.view.ViewGroup
import android.widget.FrameLayout
import com.tencent.qcloud.tuikit.tuicallkit.view.CallAdapter
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallStore

class CallOverlayAdapter : CallAdapter() {
    override fun onCreateMainView(view: ViewGroup): ViewGroup {
        val activeCall = CallStore.shared.observerState.activeCall.value as CallInfo
        if (activeCall.mediaType != CallMediaType.Video) {
            return view
        }

        val container = FrameLayout(view.context)
        container.addView(
            view,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )

        val overlayView = CallDebugOverlayFactory.createOverlayView(container.context)
        container.addView(
            overlayView,
            CallDebugOverlayFactory.createLayoutParams(container.context)
        )
        return container
    }
}
