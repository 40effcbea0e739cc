package com.tencent.cloud.tuikit.engine.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/** Plain stand-in for the TUIRoomEngine SDK's video view: a FrameLayout that holds the given SurfaceView, if any. */
public class TUIVideoView extends FrameLayout {
    public TUIVideoView(Context context) {
        super(context);
    }

    public TUIVideoView(SurfaceView surfaceView) {
        this(surfaceView.getContext(), null, surfaceView);
    }

    public TUIVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TUIVideoView(Context context, AttributeSet attrs, SurfaceView surfaceView) {
        super(context, attrs);
        if (surfaceView != null) addView(surfaceView);
    }
}
