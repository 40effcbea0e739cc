package com.tencent.liteav.base;

import android.content.Context;

/**
 * Plain stand-in for the TRTC SDK's context holder: keeps the application context that an SDK entry
 * point (TRTCCloud, the IM SDK, the call engine) was given; {@link #initContextFromNative} takes the
 * running application instead, where the native library would hand it over.
 */
public class ContextUtils {
    private static volatile Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void initApplicationContext(Context context) {
        if (context != null && applicationContext == null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static void initContextFromNative(String libraryName) {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                initApplicationContext((Context) app);
            }
        } catch (ReflectiveOperationException ignored) {
            // no running application: the context stays unset
        }
    }
}
