/*
 * Tracks the load result reported by each home tab in the current session. If every tab reports no
 * content and stays that way, it posts a diagnostic report event after a delay. Results are kept
 * in pageResults, keyed by page name under LOCK; each new result cancels the pending timer and
 * re-arms it only when all tabs are empty. The timer captures sessionVersion, so a restarted or
 * ended session voids it.
 */
package app.resources;

import android.os.Handler;
import android.os.Looper;

import com.chat.base.utils.DiagnosticLog;

import java.util.HashMap;
import java.util.Map;

import event.EventBus;

/**
 * 首页消息、通讯录、我的页面加载结果监控
 * <p>
 * 核心约束：
 * 1. 全部为空后不立即判定异常，而是等待固定 5 秒。
 * 2. 如果等待期间有任意页面重新拿到数据，则本轮异常判定立即取消。
 * 3. 只有 5 秒后三个页面仍然全部无有效内容，才发出首页空白诊断报告事件。
 */
public abstract class HomePageLoadMonitor {

    private static final String PAGE_MESSAGE = "消息";
    private static final String PAGE_CONTACTS = "通讯录";
    private static final String PAGE_MINE = "我的";

    private static final long HOME_EMPTY_NOTIFY_DELAY_MS = 5000L;

    private static final Object LOCK = new Object();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Maps a page name to its PageResult; a later result for the same page replaces the earlier
     * one.
     */
    private static final Map pageResults = new HashMap();

    private static int sessionId = 0;
    /**
     * Incremented on every start and end, so a timer armed in an earlier round is ignored even if
     * the session id is reused.
     */
    private static int sessionVersion = 0;
    /**
     * Allows at most one report per round; startSession and endSession clear it.
     */
    private static boolean reported = false;
    private static Runnable timeoutTask;

    private static final class PageResult {
        final boolean success;
        final String detail;

        PageResult(boolean success, String detail) {
            this.success = success;
            this.detail = detail;
        }
    }

    /**
     * 开始一轮首页页面加载监控。
     *
     * @param currentSessionId 当前首页会话 id
     */
    public static void startSession(int currentSessionId) {
        synchronized (LOCK) {
            cancelTimeout();
            sessionId = currentSessionId;
            sessionVersion++;
            pageResults.clear();
            reported = false;
        }
        DiagnosticLog.recordEvent("页面加载", "首页开始创建，等待消息、通讯录、我的页面加载结果");
    }

    /**
     * 结束当前首页会话监控。
     *
     * @param currentSessionId 当前首页会话 id
     */
    public static void endSession(int currentSessionId) {
        synchronized (LOCK) {
            if (currentSessionId != sessionId) {
                return;
            }
            cancelTimeout();
            sessionId = 0;
            sessionVersion++;
            pageResults.clear();
            reported = false;
        }
    }

    /**
     * 记录首页底部导航页面切换。
     *
     * @param currentSessionId 当前首页会话 id
     * @param pageName         页面名称
     */
    public static void onPageSwitch(int currentSessionId, String pageName) {
        synchronized (LOCK) {
            if (currentSessionId != sessionId) {
                return;
            }
        }
        DiagnosticLog.recordEvent("用户操作", "用户切换首页导航，当前页面=" + pageName);
    }

    /**
     * 记录某个首页子页面的加载结果。
     * <p>
     * 只有三个页面全部为空时才进入 5 秒异常判定窗口。
     *
     * @param currentSessionId 当前首页会话 id
     * @param pageName         页面名称
     * @param success          是否成功加载到有效内容
     * @param detail           结果明细
     */
    public static void onPageLoaded(int currentSessionId, String pageName, boolean success, String detail) {
        // A null detail becomes empty, so the summary and the log never contain the text null.
        String safeDetail = detail == null ? "" : detail;
        synchronized (LOCK) {
            if (currentSessionId != sessionId) {
                return;
            }
            pageResults.put(pageName, new PageResult(success, safeDetail));
            // Any new result cancels the running window. For example, Message, Contacts and Mine
            // all empty arms a 5 s timer; a later successful Message result then cancels it
            // without arming a new one.
            cancelTimeout();
            if (!reported && allPagesLoaded()) {
                final int capturedSessionId = sessionId;
                final int capturedVersion = sessionVersion;
                timeoutTask = () -> reportEmptyHome(capturedSessionId, capturedVersion);
                HANDLER.postDelayed(timeoutTask, HOME_EMPTY_NOTIFY_DELAY_MS);
            }
        }
        DiagnosticLog.recordEvent("页面加载",
                pageName + "页面加载结果=" + (success ? "正常" : "无有效内容") + "，详情=" + safeDetail);
    }

    /**
     * True only when all three pages have a result and none of them succeeded; a page with no
     * result yet makes it false.
     */
    private static boolean allPagesLoaded() {
        return pageResults.containsKey(PAGE_MESSAGE)
                && pageResults.containsKey(PAGE_CONTACTS)
                && pageResults.containsKey(PAGE_MINE)
                && !((PageResult) pageResults.get(PAGE_MESSAGE)).success
                && !((PageResult) pageResults.get(PAGE_CONTACTS)).success
                && !((PageResult) pageResults.get(PAGE_MINE)).success;
    }

    private static void cancelTimeout() {
        if (timeoutTask != null) {
            HANDLER.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    private static void reportEmptyHome(int currentSessionId, int currentVersion) {
        String summary;
        synchronized (LOCK) {
            // Checks everything again when the timer fires, since results may have changed after
            // it was posted.
            if (currentSessionId != sessionId || currentVersion != sessionVersion || reported || !allPagesLoaded()) {
                return;
            }
            timeoutTask = null;
            reported = true;
            summary = "消息页面：" + ((PageResult) pageResults.get(PAGE_MESSAGE)).detail
                    + "；通讯录页面：" + ((PageResult) pageResults.get(PAGE_CONTACTS)).detail
                    + "；我的页面：" + ((PageResult) pageResults.get(PAGE_MINE)).detail;
        }

        if (summary.isEmpty()) {
            return;
        }
        // The report goes out as an event whose problemType is homeEmpty and whose summary joins
        // the detail of each page.
        Map data = new HashMap();
        data.put("problemType", "homeEmpty");
        data.put("summary", summary);
        EventBus.getInstance().post("diagnostic_create_report", data);
    }
}
