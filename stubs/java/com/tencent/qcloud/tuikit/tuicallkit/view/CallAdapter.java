package com.tencent.qcloud.tuikit.tuicallkit.view;

import android.view.ViewGroup;

/** Plain stand-in for TUICallKit's view adapter: lets the app wrap the kit's main call view; unchanged by default. */
public abstract class CallAdapter {
    public ViewGroup onCreateMainView(ViewGroup view) {
        return view;
    }
}
