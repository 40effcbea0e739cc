package com.xinbida.wukongim.manager;

import android.os.Handler;
import android.os.Looper;

import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.entity.WKCMD;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in: command messages to the signed-in account. There is no IM server behind it, so
 * the app-server stand-in hands its commands in through deliver, as the IM server's push would.
 */
public class CMDManager {
    public interface ICMDListener {
        void onMsg(WKCMD cmd);
    }

    private final Map<String, ICMDListener> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addCmdListener(String key, ICMDListener listener) {
        listeners.put(key, listener);
    }

    public void removeCmdListener(String key) {
        listeners.remove(key);
    }

    /**
     * A command for uid: the listeners hear it on the main looper when uid is the signed-in
     * account; a command for an account not signed in here is dropped.
     */
    public void deliver(String uid, WKCMD cmd) {
        if (uid == null || !uid.equals(WKIMApplication.getInstance().getUid())) return;
        mainHandler.post(() -> {
            for (ICMDListener listener : listeners.values()) listener.onMsg(cmd);
        });
    }
}
