/*
 * Subclass of TUIVideoView that passes each of its four constructors straight to the parent and
 * adds no behavior of its own.
 */
package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import com.tencent.cloud.tuikit.engine.common.TUIVideoView

class CameraView : TUIVideoView {
    constructor(context: Context?) : super(context)

    constructor(surfaceView: SurfaceView) : super(surfaceView)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, surfaceView: SurfaceView?) : super(context, attrs, surfaceView)
}
