package com.tencent.cloud.tuikit.engine.common;

import android.content.Context;

import com.tencent.liteav.base.ContextUtils;

/** Plain stand-in for the TUIRoomEngine SDK's context holder: the application context the SDK was given. */
public class ContextProvider {
    public static Context getApplicationContext() {
        return ContextUtils.getApplicationContext();
    }
}
