/*
 * A singleton that posts each toast to a Handler on the main looper, so callers on any thread can
 * show one.
 */
package com.chat.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import core.ChatConfigHolder;

/** Short toasts from anywhere in the app, shown on the main thread. */
public class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public void showToast(String msg) {
        // The application context is read when the posted task runs, not when showToast is called.
        main.post(() -> Toast.makeText(ChatConfigHolder.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public void show(String msg) {
        showToast(msg);
    }
}
