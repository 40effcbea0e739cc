package stubs;

import android.os.Handler;
import android.os.Looper;

/** Plain stand-in helper for the Tencent SDK stand-ins: runs their callbacks later on the main thread, as the SDKs do. */
public final class SdkMain {
    private static Handler handler;

    private SdkMain() {
    }

    public static synchronized void post(Runnable task) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(task);
    }
}
