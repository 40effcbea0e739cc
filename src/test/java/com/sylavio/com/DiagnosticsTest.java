/*
 * Checks the app's diagnostic tooling under Robolectric. It covers the engineering page reached by
 * long-pressing the home title, and that page's switches for network logging and an overlay event.
 * It also covers report uploads to a local app server, the retry of an upload refused with 401
 * once the IM reconnects, and crash capture. Each upload test clears pending reports, signs in and
 * starts MainActivity, then waits until the server holds the zip and the pending list is empty.
 * Upload routes record each request's type plus path and forward to the handler that route
 * returned. That handler is kept in a one-element array because the lambda is built before the
 * local is assigned.
 */
package com.sylavio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.uikit.TabActivity;
import com.chat.uikit.setting.CrashLogDetailActivity;
import com.chat.uikit.setting.EngineeringModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.chat.base.utils.DiagnosticLog;
import com.xinbida.wukongim.WKIM;

import app.network.NetworkLogger;
import diagnostic.DiagnosticReporter;
import app.resources.HomePageLoadMonitor;
import event.EventBus;
import network.NetworkInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest extends AppTestSupport {
    /** An upload an earlier test left running waits for a callback its main looper never delivered. */
    @Before
    public void releaseUploadChain() throws Exception {
        // The flag is private and static, so it is reached by reflection, and get(null) reads the
        // static value.
        Field uploading = DiagnosticReporter.class.getDeclaredField("uploading");
        uploading.setAccessible(true);
        ((AtomicBoolean) uploading.get(null)).set(false);
    }

    @Test
    public void engineeringModeSwitchesChangeWhatTheAppReads() throws Exception {
        // Built without an intent, so no account is signed in for this test.
        TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
        ArrayList<View> titles = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(titles, "首页", View.FIND_VIEWS_WITH_TEXT);
        // Long-pressing the first view that holds the home title text opens the engineering page.
        // Robolectric only records the started intent, so the test reads it and builds the page
        // itself.
        titles.get(0).performLongClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EngineeringModeActivity.class.getName(), next.getComponent().getClassName());

        List<Object> overlay = new ArrayList<>();
        // Gathers every value posted on the overlay key. The check below then needs exactly one
        // posting of true.
        EventBus.getDefault().register("rtc_debug_set_overlay", value -> overlay.add(value));
        ActivityController<EngineeringModeActivity> controller =
                Robolectric.buildActivity(EngineeringModeActivity.class, next).setup();
        EngineeringModeActivity page = controller.get();
        // With no log written yet, label two shows the empty placeholder.
        assertEquals("暂无日志内容", ((TextView) page.findViewById(R.id.chatLabelTwo)).getText().toString());

        // The network switch decides whether the app's HTTP interceptor writes the log.
        ((CompoundButton) page.findViewById(R.id.chatSwitchThree)).performClick();
        assertTrue(NetworkLogger.isLoggingEnabled());
        // A client built here with the app's interceptor makes one GET to the config server.
        // Closing the response releases the connection.
        new OkHttpClient.Builder().addInterceptor(new NetworkInterceptor()).build()
                .newCall(new Request.Builder().url(configServer.url()).build()).execute().close();
        // Pausing and resuming makes the page read the log again. After that, row one holds one
        // entry and label two holds the request line.
        controller.pause().resume();
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.chatRowOne)).getChildCount());
        assertTrue(((TextView) page.findViewById(R.id.chatLabelTwo)).getText().toString().contains("GET " + configServer.url()));

        ((CompoundButton) page.findViewById(R.id.chatSwitchOne)).performClick();
        assertEquals(List.of(true), overlay);
        ((CompoundButton) page.findViewById(R.id.chatSwitchThree)).performClick();
        // A second click on the same switch turns logging off again, so later tests start without
        // it.
        assertFalse(NetworkLogger.isLoggingEnabled());
    }

    @Test
    public void manualUploadSendsTheReportZipToTheAppServer() throws Exception {
        AppServer server = new AppServer(0);
        List<String> stored = new CopyOnWriteArrayList<>();
        AppServer.Handler[] urls = new AppServer.Handler[1];
        urls[0] = server.route("GET", "file/upload", call -> {
            stored.add(call.query.get("type") + call.query.get("path"));
            return urls[0].handle(call);
        });
        // The session matches the token t1 and uid u1 that signIn stores.
        server.addSession("t1", "u1");
        // Reports left by earlier tests in this process would be uploaded first.
        DiagnosticLog.listPendingReports().forEach(DiagnosticLog::deletePendingReport);
        signIn();
        waitForNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The app is pointed at this server after startup, because the served table names a
        // different SERVER_IP.
        ServerConfigManager.INSTANCE.applyConfig(new ServerConfigManager.Config(server.url(), "", "", ""), sp());

        // The engineering page's upload posts diagnostic_create_report under its old bus name.
        EngineeringModeActivity page = Robolectric.buildActivity(EngineeringModeActivity.class).setup().get();
        page.findViewById(R.id.chatCardView).performClick();
        assertTrue(waitUntil(() -> stored.size() == 1 && server.file(stored.get(0)) != null));
        // Expected key: app_log/androidLog/demoapp, an eight-digit folder, then manualUpload, and
        // a file name holding manualUpload and the code 100200 that ends in .zip. The key is
        // passed as the message so a failure shows it.
        assertTrue(stored.get(0), stored.get(0).matches("app_log/androidLog/demoapp/\\d{8}/manualUpload/.*_manualUpload_100200_.*\\.zip"));
        List<String> entries = new ArrayList<>();
        String summary = "";
        // Reads the uploaded bytes as a zip and records each entry name. readAllBytes on the
        // summary entry reads only up to the end of that entry.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.file(stored.get(0))))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
                if (entry.getName().equals("先看这里.txt")) summary = new String(zip.readAllBytes(), "UTF-8");
            }
        }
        assertTrue(entries.toString(), entries.containsAll(List.of("先看这里.txt", "运行日志/完整运行过程.log",
                "运行日志/用户操作.log", "网络日志/网络日志状态.txt", "技术信息/日志基本信息.json")));
        assertTrue(summary, summary.contains("问题类型：用户主动上传") && summary.contains("企业码：100200"));
        // A report is dropped from the pending list only after its upload succeeds.
        assertTrue(waitUntil(() -> DiagnosticLog.listPendingReports().isEmpty()));

        // The home monitor posts the same key under another old bus name, with a map.
        HomePageLoadMonitor.startSession(99);
        for (String pageName : new String[]{"消息", "通讯录", "我的"}) {
            // Marks all three home pages of session 99 as loaded with empty local data.
            HomePageLoadMonitor.onPageLoaded(99, pageName, false, "本地数据=EMPTY");
        }
        // Moves the main looper clock on 5 s, the wait the home monitor needs before it asks for a
        // report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(waitUntil(() -> stored.size() == 2 && server.file(stored.get(1)) != null));
        // The second upload is filed under the homeEmpty problem folder.
        assertTrue(stored.get(1), stored.get(1).contains("/homeEmpty/"));
        assertTrue(waitUntil(() -> DiagnosticLog.listPendingReports().isEmpty()));
        server.stop();
    }

    @Test
    public void reportRefusedWith401IsSentOnceConnectedAgain() throws Exception {
        AppServer server = new AppServer(0);
        server.addSession("t1", "u1");
        AtomicInteger attempts = new AtomicInteger();
        AppServer.Handler[] urls = new AppServer.Handler[1];
        // Only the first upload request gets 401; every later one is forwarded, so the count shows
        // how many tries were made.
        urls[0] = server.route("GET", "file/upload", call -> attempts.incrementAndGet() == 1
                ? AppServer.Reply.error(401, "请重新登录") : urls[0].handle(call));
        DiagnosticLog.listPendingReports().forEach(DiagnosticLog::deletePendingReport);
        // Starts with the IM disconnected, so the home's later connect is what triggers the retry.
        WKIM.getInstance().getConnectionManager().disconnect(false);
        // The config table now names this server, so the app reaches it from startup.
        serveTableFor(server);
        signIn();
        waitForNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        EventBus.getInstance().invoke("diagnostic_create_report", "manualUpload");
        assertTrue(waitUntil(() -> attempts.get() == 1));
        // After the refusal, the test waits half a second more and drains the looper. It then
        // expects still one attempt and one report pending, so a 401 is not retried at once.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, attempts.get());
        assertEquals(1, DiagnosticLog.listPendingReports().size());

        // The home connects the IM again: the refused report is picked again and sent.
        Robolectric.buildActivity(TabActivity.class).setup();
        assertTrue(waitUntil(() -> DiagnosticLog.listPendingReports().isEmpty()));
        // Reconnecting sends the kept report exactly once more.
        assertEquals(2, attempts.get());
        server.stop();
    }

    @Test
    public void crashLeavesALogThatEngineeringModeShowsAndTheNextUploadSends() throws Exception {
        AppServer server = new AppServer(0);
        server.addSession("t1", "u1");
        List<String> stored = new CopyOnWriteArrayList<>();
        AppServer.Handler[] urls = new AppServer.Handler[1];
        urls[0] = server.route("GET", "file/upload", call -> {
            stored.add(call.query.get("type") + call.query.get("path"));
            return urls[0].handle(call);
        });
        DiagnosticLog.listPendingReports().forEach(DiagnosticLog::deletePendingReport);
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // Set before the app starts. The check below expects this handler to receive the thread's
        // exception exactly once after the app has logged it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        serveTableFor(server);
        signIn();
        waitForNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Before any crash, the detail page shows the missing-file text.
        assertEquals("崩溃日志文件不存在", crashLogShown());

        IllegalStateException boom = new IllegalStateException("测试崩溃");
        Thread crashing = new Thread(() -> { throw boom; }, "crash-test");
        crashing.start();
        // join waits until the thread has died and the uncaught handlers have run, so the log
        // exists when it is read.
        crashing.join();
        assertEquals(List.of(boom), passedOn);
        String shown = crashLogShown();
        // The shown log must name the thread and carry the exception's class and message.
        assertTrue(shown, shown.contains("crash-test") && shown.contains("java.lang.IllegalStateException: 测试崩溃"));

        // The next start sends the pending crash report with the log in its archive.
        waitForNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(waitUntil(() -> stored.size() == 1 && server.file(stored.get(0)) != null));
        assertTrue(stored.get(0), stored.get(0).contains("/crash/"));
        String crashEntry = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.file(stored.get(0))))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("崩溃日志/崩溃详情.log")) crashEntry = new String(zip.readAllBytes(), "UTF-8");
            }
        }
        // The archived crash entry must match the page text exactly.
        assertEquals(shown, crashEntry);
        assertTrue(waitUntil(() -> DiagnosticLog.listPendingReports().isEmpty()));
        server.stop();
    }

    /** What the crash log page opened from the engineering entry shows. */
    private static String crashLogShown() {
        // Builds a fresh engineering page on each call, so the crash log is read again. It opens
        // the crash entry, launches the detail page from the recorded intent and returns its
        // caption.
        EngineeringModeActivity page = Robolectric.buildActivity(EngineeringModeActivity.class).setup().get();
        page.findViewById(R.id.chatCrashLog).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CrashLogDetailActivity.class.getName(), next.getComponent().getClassName());
        CrashLogDetailActivity detail = Robolectric.buildActivity(CrashLogDetailActivity.class, next).setup().get();
        return ((TextView) detail.findViewById(R.id.captionText)).getText().toString();
    }
}
