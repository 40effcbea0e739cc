package com.tencent.imsdk.common;

import android.content.Context;

import com.tencent.liteav.base.ContextUtils;

/** Plain stand-in for the IM SDK's context holder: the application context the SDK was started with. */
public class IMContext {
    private static final IMContext instance = new IMContext();

    public static IMContext getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return ContextUtils.getApplicationContext();
    }
}
