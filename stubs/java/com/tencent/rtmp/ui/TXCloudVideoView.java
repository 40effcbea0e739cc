package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the TRTC SDK's video view (see com.tencent.trtc.TRTCCloudDef for why the SDK
 * itself is not used): the frame a stream is drawn in.
 */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Frees what the view drew; it shows nothing afterwards. */
    public void onDestroy() {
        removeAllViews();
    }
}
