/*
 * Coordinates recovery of the local database while the home screen waits, then tells registered
 * pages to reload. All state is static and guarded by LOCK, and each entry point is ignored unless
 * its session id matches the current one. Retries are posted on the main-thread handler, the
 * database check runs on a single daemon worker, and its result is posted back to the main thread.
 * The generation counter lets a reload, a foreground event or a new session void a check that is
 * already running.
 */
package app.resources;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chat.base.config.AccountConfig;
import com.chat.base.utils.DiagnosticLog;
import com.chat.uikit.ChatUiKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 首页本地库恢复门闩。
 * <p>
 * 首页等待时按 500、1000、2000、4000 毫秒的间隔尝试恢复本地数据库；数据库恢复后，
 * 才让已注册的页面重新读取本地数据。
 */
public abstract class HomeDataRecovery {

    public interface PageReloadListener {
        void onReload(String reason);
    }

    /**
     * Indexed by retryIndex: each failed check moves on to the next, longer delay. Once all four
     * are used, a further request only logs that the limit is reached, until retryIndex is reset.
     */
    private static final long[] RETRY_DELAYS_MS = {500L, 1000L, 2000L, 4000L};

    private static final Object LOCK = new Object();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "wkim-home-data-recovery");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, PageReloadListener> pageListeners = new HashMap<>();

    /**
     * Zero means there is no active session, and a call carrying any other id is dropped.
     */
    private static int sessionId = 0;
    /**
     * Bumped whenever state resets or a check starts; a background result is applied only if the
     * generation it captured is still current.
     */
    private static int generation = 0;
    private static int retryIndex = 0;
    /**
     * Set from the moment a check is handed to the worker until its result is handled or the state
     * is reset, which blocks a second check.
     */
    private static boolean inProgress = false;
    /**
     * Set once a retry is requested for a logged-in user and cleared when pages reload; a resume
     * or foreground event reloads pages only while it is set.
     */
    private static boolean recovering = false;
    private static Runnable timeoutTask;

    public static void startSession(int currentSessionId) {
        synchronized (LOCK) {
            cancelTimeout();
            sessionId = currentSessionId;
            retryIndex = 0;
            recovering = false;
            inProgress = false;
            generation++;
            pageListeners.clear();
        }
    }

    public static void endSession(int currentSessionId) {
        synchronized (LOCK) {
            if (currentSessionId != sessionId) {
                return;
            }
            cancelTimeout();
            sessionId = 0;
            retryIndex = 0;
            recovering = false;
            inProgress = false;
            generation++;
            pageListeners.clear();
        }
    }

    public static void registerPage(int currentSessionId, String pageTag, PageReloadListener listener) {
        if (TextUtils.isEmpty(pageTag) || listener == null) {
            return;
        }
        synchronized (LOCK) {
            if (currentSessionId != sessionId) {
                return;
            }
            pageListeners.put(pageTag, listener);
        }
    }

    public static void unregisterPage(int currentSessionId, String pageTag, PageReloadListener listener) {
        synchronized (LOCK) {
            if (currentSessionId != sessionId) {
                return;
            }
            // Removes the entry only if the tag still maps to this listener, so a newer page
            // registered under the same tag is kept.
            if (pageListeners.get(pageTag) == listener) {
                pageListeners.remove(pageTag);
            }
        }
    }

    public static void scheduleRestore(int currentSessionId, String reason) {
        HANDLER.post(() -> scheduleRetry(currentSessionId, reason));
    }

    public static void onResumeHome(int currentSessionId) {
        boolean shouldReload;
        synchronized (LOCK) {
            if (currentSessionId != sessionId) {
                return;
            }
            cancelTimeout();
            // Returning to the home screen restarts the backoff from 500 ms.
            retryIndex = 0;
            shouldReload = recovering;
        }

        // If the database is already usable, pages reload only when a recovery was pending;
        // otherwise a new retry round is scheduled.
        if (ChatUiKit.getInstance().isDatabaseReady()) {
            if (shouldReload) {
                reloadPagesFromLocal(currentSessionId, "首页回到前台后本地数据已恢复");
            }
            return;
        }
        scheduleRestore(currentSessionId, "首页回到前台");
    }

    public static void onAppForeground(String reason) {
        HANDLER.post(() -> {
            final int currentSessionId;
            synchronized (LOCK) {
                currentSessionId = sessionId;
                // Without a session or a pending recovery there is nothing to do. Otherwise any
                // running check is voided and pages reload without checking the database.
                if (currentSessionId == 0 || !recovering) {
                    return;
                }
                cancelTimeout();
                inProgress = false;
                generation++;
            }
            reloadPagesFromLocal(currentSessionId, reason);
        });
    }

    private static void scheduleRetry(int currentSessionId, String reason) {
        final long delay;
        synchronized (LOCK) {
            // Skips when a retry is already posted or a check is running, so no more than one
            // attempt is pending at a time.
            if (currentSessionId != sessionId || timeoutTask != null || inProgress) {
                return;
            }
            // Without both a token and a uid, no recovery is attempted and recovering is left as
            // it was.
            if (!hasCredentials()) {
                return;
            }
            recovering = true;
            if (retryIndex >= RETRY_DELAYS_MS.length) {
                DiagnosticLog.recordEvent("页面加载", "首页本地数据恢复已达到本轮重试上限，原因="
                        + reason);
                return;
            }
            delay = RETRY_DELAYS_MS[retryIndex];
            retryIndex++;
            timeoutTask = () -> attemptLocalRestore(currentSessionId, reason);
            HANDLER.postDelayed(timeoutTask, delay);
        }
    }

    private static void attemptLocalRestore(int currentSessionId, String reason) {
        final int currentGeneration;
        synchronized (LOCK) {
            if (currentSessionId == 0 || currentSessionId != sessionId) {
                return;
            }
            // Clearing the task first lets scheduleRetry post the next attempt after this one
            // reports back.
            timeoutTask = null;
            if (inProgress) {
                return;
            }
            inProgress = true;
            currentGeneration = ++generation;
        }

        EXECUTOR.execute(() -> {
            boolean localReady;
            ChatUiKit chatUiKit = ChatUiKit.getInstance();
            try {
                localReady = chatUiKit.isDatabaseReady();
                // Attempts a restore only when the database is not ready, then reads readiness
                // again; any throwable counts as not ready.
                if (!localReady && chatUiKit.tryRestoreDatabase()) {
                    localReady = chatUiKit.isDatabaseReady();
                }
            } catch (Throwable throwable) {
                localReady = false;
                DiagnosticLog.recordException("数据库状态", "首页后台恢复本地数据库失败", throwable);
            }

            final boolean finalLocalReady = localReady;
            HANDLER.post(() -> onLocalCheckDone(currentSessionId, currentGeneration, reason, finalLocalReady));
        });
    }

    private static void onLocalCheckDone(int currentSessionId, int currentGeneration, String reason, boolean localReady) {
        synchronized (LOCK) {
            // The result is dropped if the session changed or anything bumped generation in the
            // meantime, such as a foreground reload.
            if (currentSessionId != sessionId || currentGeneration != generation) {
                return;
            }
            inProgress = false;
        }

        if (localReady) {
            reloadPagesFromLocal(currentSessionId, reason);
            return;
        }

        scheduleRetry(currentSessionId, reason);
    }

    private static void reloadPagesFromLocal(int currentSessionId, String reason) {
        final List<PageReloadListener> listeners;
        synchronized (LOCK) {
            if (currentSessionId != sessionId) {
                return;
            }
            recovering = false;
            inProgress = false;
            generation++;
            // Listeners are copied under the lock and called outside it, so a listener may
            // register or unregister pages while the loop runs.
            listeners = new ArrayList<>(pageListeners.values());
        }

        DiagnosticLog.recordEvent("页面加载", "首页开始重新读取本地数据，原因=" + reason
                + "，页面数量=" + listeners.size());
        for (PageReloadListener listener : listeners) {
            // A throwing page is logged, and the remaining pages still reload.
            try {
                listener.onReload(reason);
            } catch (Throwable throwable) {
                DiagnosticLog.recordException("页面加载", "首页重新读取本地数据失败", throwable);
            }
        }
    }

    private static boolean hasCredentials() {
        return !TextUtils.isEmpty(AccountConfig.getInstance().getToken())
                && !TextUtils.isEmpty(AccountConfig.getInstance().getUid());
    }

    private static void cancelTimeout() {
        if (timeoutTask != null) {
            HANDLER.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }
}
