/*
 * Keeps one process-wide state for the connection banner, built from the IM connect status, the
 * network state given to setNetworkState, and whether account credentials are present. Public
 * setters and listener calls are moved onto the main looper by runOnMain, and timers are posted to
 * the same looper, so the fields are only touched on the main thread. Each change runs
 * refreshBanner, which computes the target state and then switches at once, delays a new problem
 * banner through a posted task, or shows RESTORED briefly before hiding. Listeners hear each real
 * change and get the current state when they register.
 */
package com.chat.uikit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chat.base.config.AccountConfig;
import com.chat.base.utils.DiagnosticLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class IMConnectionStatusCenter {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write so a listener may add or remove listeners during the loop in setBannerState
     * without a ConcurrentModificationException.
     */
    private final Set<ConnectionStatusListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Starts at 0, which computeBannerState treats like 4 once credentials exist.
     */
    private int connectStatus = 0;
    /**
     * False until the first setNetworkState call; until then the network fields are ignored, so an
     * unknown network is never treated as offline or limited.
     */
    private boolean statusReported;
    private boolean networkAvailable;
    private boolean fullAccess;
    private BannerState bannerState = BannerState.HIDDEN;
    /**
     * The state pendingBannerTask will apply when it fires; kept so a repeat request for the same
     * state does not restart its delay.
     */
    private BannerState pendingBannerState;
    private Runnable pendingBannerTask;
    /**
     * Posted while RESTORED is shown; 1200 ms later it hides the banner or moves on to a problem
     * that came back.
     */
    private Runnable restoreTask;

    public enum BannerState {
        HIDDEN,
        OFFLINE,
        LIMITED,
        CONNECTING,
        RESTORED
    }

    public interface ConnectionStatusListener {
        void onBannerStateChanged(BannerState state);
    }

    private abstract static class SingletonHolder {
        private static final IMConnectionStatusCenter INSTANCE = new IMConnectionStatusCenter();

        static IMConnectionStatusCenter getInstance() {
            return INSTANCE;
        }
    }

    public static IMConnectionStatusCenter getInstance() {
        return SingletonHolder.getInstance();
    }

    private IMConnectionStatusCenter() {
    }

    public void setConnectStatus(int connectStatus) {
        runOnMain(() -> applyConnectStatus(connectStatus));
    }

    public void setNetworkState(boolean available, boolean full) {
        runOnMain(() -> applyNetworkState(available, full));
    }

    public void addListener(ConnectionStatusListener listener) {
        if (listener == null) {
            return;
        }
        runOnMain(() -> registerListener(listener));
    }

    public void removeListener(ConnectionStatusListener listener) {
        if (listener == null) {
            return;
        }
        runOnMain(() -> unregisterListener(listener));
    }

    private void applyConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
        refreshBanner();
    }

    private void applyNetworkState(boolean available, boolean full) {
        statusReported = true;
        networkAvailable = available;
        fullAccess = full;
        refreshBanner();
    }

    private void registerListener(ConnectionStatusListener listener) {
        // Refreshing first lets the new listener receive a state built from current credentials
        // and status; existing listeners may hear that change before the new one is added.
        refreshBanner();
        listeners.add(listener);
        listener.onBannerStateChanged(bannerState);
    }

    private void unregisterListener(ConnectionStatusListener listener) {
        listeners.remove(listener);
    }

    private void refreshBanner() {
        BannerState nextState = computeBannerState();
        if (nextState == BannerState.HIDDEN) {
            cancelPendingBanner();
            // RESTORED stays on screen until its own timer ends, even though the target is already
            // HIDDEN.
            if (bannerState == BannerState.RESTORED) {
                return;
            }
            // Leaving a problem banner for a healthy connection shows RESTORED for 1200 ms instead
            // of hiding at once; without credentials it hides directly.
            if (isProblemState(bannerState) && isRestorable()) {
                setBannerState(BannerState.RESTORED);
                scheduleRestore();
                return;
            }
            cancelRestoreTimer();
            setBannerState(BannerState.HIDDEN);
            return;
        }

        cancelRestoreTimer();
        if (bannerState == nextState) {
            cancelPendingBanner();
            return;
        }
        // A new problem during RESTORED hides the banner first, so the problem is then delayed
        // like a fresh one.
        if (bannerState == BannerState.RESTORED) {
            setBannerState(BannerState.HIDDEN);
        }
        // Moving between problem states, for example CONNECTING to OFFLINE, switches at once
        // because a banner is already visible.
        if (isProblemState(bannerState)) {
            cancelPendingBanner();
            setBannerState(nextState);
            return;
        }

        // OFFLINE appears after 700 ms, LIMITED or CONNECTING after 2500 ms; if status 1, 3 or 6
        // arrives within that time, refreshBanner cancels the pending task and nothing is shown.
        long delay = nextState == BannerState.OFFLINE ? 700L : 2500L;
        scheduleBanner(nextState, delay);
    }

    /**
     * Order of checks: no credentials hides; a reported unavailable network or status 5 gives
     * OFFLINE; status 1, 3 or 6 hides even on a limited network; a reported network without full
     * access gives LIMITED; status 4 or 0 gives CONNECTING; any other status hides. Example:
     * status 4 with the network available but not full gives LIMITED, not CONNECTING.
     */
    private BannerState computeBannerState() {
        if (!hasCredentials()) {
            return BannerState.HIDDEN;
        }
        if (statusReported && !networkAvailable) {
            return BannerState.OFFLINE;
        }
        if (connectStatus == 5) {
            return BannerState.OFFLINE;
        }
        if (isStableStatus(connectStatus)) {
            return BannerState.HIDDEN;
        }
        // 系统连通性只能给出可靠的离线判断，不能用来否定 IM 已经恢复的连接状态。
        if (statusReported && networkAvailable && !fullAccess) {
            return BannerState.LIMITED;
        }
        if (connectStatus == 4 || connectStatus == 0) {
            return BannerState.CONNECTING;
        }
        return BannerState.HIDDEN;
    }

    private boolean isStableStatus(int connectStatus) {
        return connectStatus == 1
                || connectStatus == 3
                || connectStatus == 6;
    }

    private boolean hasCredentials() {
        return !TextUtils.isEmpty(AccountConfig.getInstance().getSessionKey())
                && !TextUtils.isEmpty(AccountConfig.getInstance().getUid())
                && !TextUtils.isEmpty(AccountConfig.getInstance().getToken());
    }

    private boolean isProblemState(BannerState state) {
        return state == BannerState.OFFLINE || state == BannerState.LIMITED || state == BannerState.CONNECTING;
    }

    /**
     * True only with credentials, a stable status and no report of an unavailable network, so a
     * banner hidden because credentials are gone goes straight to HIDDEN.
     */
    private boolean isRestorable() {
        return hasCredentials() && (!statusReported || networkAvailable) && isStableStatus(connectStatus);
    }

    private void scheduleBanner(BannerState nextState, long delay) {
        // A repeat request for the state already pending keeps the first timer, so repeated events
        // do not push the banner further out.
        if (pendingBannerState == nextState && pendingBannerTask != null) {
            return;
        }
        cancelPendingBanner();
        pendingBannerState = nextState;
        pendingBannerTask = () -> onBannerTimeout(nextState);
        mainHandler.postDelayed(pendingBannerTask, delay);
    }

    private void scheduleRestore() {
        cancelRestoreTimer();
        restoreTask = this::onRestoreTimeout;
        mainHandler.postDelayed(restoreTask, 1200L);
    }

    private void onBannerTimeout(BannerState expectedState) {
        pendingBannerTask = null;
        pendingBannerState = null;
        // The state is recomputed when the timer fires, so a condition that cleared during the
        // delay shows nothing.
        if (computeBannerState() == expectedState) {
            setBannerState(expectedState);
        }
    }

    private void onRestoreTimeout() {
        restoreTask = null;
        if (computeBannerState() == BannerState.HIDDEN) {
            setBannerState(BannerState.HIDDEN);
            return;
        }
        // A problem that came back during the restore window reaches refreshBanner with
        // bannerState still RESTORED, which hides it and starts the delay for that problem.
        refreshBanner();
    }

    private void cancelPendingBanner() {
        if (pendingBannerTask != null) {
            mainHandler.removeCallbacks(pendingBannerTask);
            pendingBannerTask = null;
        }
        pendingBannerState = null;
    }

    private void cancelRestoreTimer() {
        if (restoreTask != null) {
            mainHandler.removeCallbacks(restoreTask);
            restoreTask = null;
        }
    }

    private void setBannerState(BannerState nextState) {
        // Listeners and the diagnostic log hear only real changes.
        if (bannerState == nextState) {
            return;
        }
        bannerState = nextState;
        DiagnosticLog.recordEvent("网络状态", "消息页网络提示状态=" + describeBannerState(nextState));
        for (ConnectionStatusListener listener : listeners) {
            listener.onBannerStateChanged(nextState);
        }
    }

    private String describeBannerState(BannerState nextState) {
        switch (nextState) {
            case OFFLINE:
                return "网络不可用";
            case LIMITED:
                return "网络连接受限";
            case CONNECTING:
                return "正在连接服务器";
            case RESTORED:
                return "网络已恢复";
            default:
                return "正常隐藏";
        }
    }

    private void runOnMain(Runnable runnable) {
        // Calls made on the main thread run at once, so that caller sees the new state when the
        // call returns; calls from other threads are posted and run later in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }
}
