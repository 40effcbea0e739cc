package com.xinbida.wukongim.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xinbida.wukongim.WKIMApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in: the connection status of the signed-in account. Status 0 not connected,
 * 4 connecting, 1 connected; listeners hear each change on the main looper.
 */
public class ConnectionManager {
    public interface IConnectionStatus {
        void onStatus(int status, String reason);
    }

    private final Map<String, IConnectionStatus> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int status = 0;

    public void addOnConnectionStatusListener(String key, IConnectionStatus listener) {
        listeners.put(key, listener);
    }

    public void connection() {
        if (status == 1) return;
        reconnect("connection");
    }

    /** A logout disconnect also stops later reconnections. */
    public void disconnect(boolean isLogout) {
        if (isLogout) WKIMApplication.getInstance().isCanConnect = false;
        setStatus(0, isLogout ? "logout" : "disconnect");
    }

    /** Connects when an account and its database are open; otherwise reports not connected. */
    public void reconnect(String reason) {
        WKIMApplication app = WKIMApplication.getInstance();
        if (TextUtils.isEmpty(app.getUid()) || TextUtils.isEmpty(app.getToken()) || app.getDbHelper() == null) {
            setStatus(0, "no account");
            return;
        }
        app.isCanConnect = true;
        setStatus(4, reason);
        setStatus(1, reason);
    }

    boolean isConnected() {
        return status == 1;
    }

    private void setStatus(int value, String reason) {
        status = value;
        mainHandler.post(() -> {
            for (IConnectionStatus listener : listeners.values()) listener.onStatus(value, reason);
        });
    }
}
