package stubs;

import android.os.Handler;
import android.os.Looper;

/** Plain stand-in helper for the Tencent SDK stand-ins: runs their callbacks later (or after a delay) on the main thread, as the SDKs do. */
public final class SdkMain {
    private static Handler handler;

    private SdkMain() {
    }

    public static void post(Runnable task) {
        handler().post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    public static void cancel(Runnable task) {
        handler().removeCallbacks(task);
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
