/*
 * Exercises FileUploadModel and ErrorConverter against a local AppServer. Before each test,
 * ServerConfigManager is pointed at the server's URL, uid u1 and token t1 are stored in
 * preferences, the server gets a matching session, and a small picture file is written to the
 * cache directory. After each test the server stops. uploadAttachment clears result, starts an
 * upload and then pumps the main looper until the callback fills result with either a stored path
 * or "error <code>", so each test reads the outcome synchronously.
 */
package app.net.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONException;
import com.chat.base.config.AccountConfig;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.net.ResponseThrowable;
import com.sylavio.com.ServerConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.network.ErrorConverter;
import event.EventBus;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;
import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploadModelTest {
    private static final byte[] PICTURE = "picture-bytes".getBytes(StandardCharsets.UTF_8);
    private AppServer server;
    private File picture;
    private String result;

    @Before
    public void start() throws Exception {
        server = new AppServer(0);
        ServerConfigManager.INSTANCE.applyConfig(new ServerConfigManager.Config(server.url(), "", "", ""),
                WKSharedPreferencesUtil.getInstance());
        WKSharedPreferencesUtil.getInstance().putString("wk_uid", "u1");
        WKSharedPreferencesUtil.getInstance().putString("wk_token", "t1");
        // Requests that carry t1 are accepted only while this session exists; the unauthorized
        // test removes it to make the server refuse them.
        server.addSession("t1", "u1");
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(picture.toPath(), PICTURE);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void uploadAttachment() throws InterruptedException {
        // Cleared first because the wait stops on any non-null value, and a result left over from
        // an earlier upload would end it at once.
        result = null;
        FileUploadModel.getInstance().uploadChatAttachment("abc", (byte) 1, picture.getPath(), null,
                new FileUploadModel.UploadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        result = path;
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onError(int code, String msg) {
                        result = "error " + code;
                    }
                });
        assertTrue(waitUntil(() -> result != null));
    }

    @Test
    public void chatAttachmentUploadsAndTheServerHoldsIt() throws Exception {
        uploadAttachment();
        // The returned path starts with chat/, then type byte 1 and id abc, then 17 digits and
        // .jpg. The same path is the key under which the server holds the uploaded bytes.
        assertTrue(result, result.matches("chat/1/abc/\\d{17}\\.jpg"));
        assertArrayEquals(PICTURE, server.file(result));
    }

    @Test
    public void chatAttachmentRetriesTransientFailuresOnce() throws Exception {
        int[] calls = {0};
        int[] failures = {1, 503};
        AppServer.Handler[] store = new AppServer.Handler[1];
        // Wraps the upload route: the first failures[0] calls answer with status failures[1], and
        // later calls fall through to the handler that route returned, kept in store[0]. The
        // arrays let the lambda read and change values that the test edits between rounds.
        store[0] = server.route("POST", "file/upload/{id}", call -> ++calls[0] <= failures[0]
                ? AppServer.Reply.error(failures[1], "busy") : store[0].handle(call));
        uploadAttachment();
        assertTrue(result, result.startsWith("chat/1/abc/"));
        // One 503 followed by a success takes two calls, so a transient failure is retried once.
        assertEquals(2, calls[0]);

        calls[0] = 0;
        // Five failures are more than the single retry covers, so the 503 reaches the callback
        // after exactly two calls.
        failures[0] = 5;
        uploadAttachment();
        assertEquals("error 503", result);
        assertEquals(2, calls[0]);

        calls[0] = 0;
        // A 400 is not retried: it takes one call and is reported straight away.
        failures[1] = 400;
        uploadAttachment();
        assertEquals("error 400", result);
        assertEquals(1, calls[0]);
    }

    @Test
    public void unauthorizedEndsTheSessionUnlessTheRequestOptsOut() throws Exception {
        server.removeSession("t1");
        String[] url = {"-"};
        // The server no longer knows t1, so the call is unauthorized. This variant reports a null
        // url but leaves the stored token untouched.
        FileUploadModel.getInstance().uploadFileWithoutSideEffects("app_log", "/a.zip", (u, p) -> url[0] = u);
        assertTrue(waitUntil(() -> url[0] == null));
        assertEquals("t1", AccountConfig.getInstance().getToken());

        Object[] shown = {null};
        EventBus.getInstance().register("main_show_home_view", param -> shown[0] = param);
        Activity open = Robolectric.buildActivity(Activity.class).setup().get();
        url[0] = "-";
        // The plain upload gets the same unauthorized answer but clears the token, posts 0 on
        // main_show_home_view and finishes the open activity.
        FileUploadModel.getInstance().uploadFile("chat", "/a.jpg", (u, p) -> url[0] = u);
        assertTrue(waitUntil(() -> url[0] == null));
        assertEquals("", AccountConfig.getInstance().getToken());
        assertEquals(0, shown[0]);
        assertTrue(open.isFinishing());
    }

    @Test
    public void errorsConvertToStatusTimeoutAndConnectionCodes() {
        ErrorConverter converter = ErrorConverter.getInstance();
        ResponseThrowable http = converter.convert(new HttpException(
                Response.error(502, ResponseBody.create("bad gateway", null))));
        assertEquals(502, http.getCode());
        assertEquals("bad gateway", http.getErrJson());
        // Besides HTTP statuses, callers see -1 for a socket timeout and -2 for a failed
        // connection; a JSON parse failure converts to null.
        assertEquals(-1, converter.convert(new SocketTimeoutException()).getCode());
        assertEquals(-2, converter.convert(new ConnectException()).getCode());
        assertNull(converter.convert(new JSONException("unreadable")));
    }

    /** Runs the main looper, its clock included, until the condition holds (ten seconds at most). */
    private static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the fake clock by 50 ms so delayed main-thread work runs, then
        // sleeps 20 ms of real time so callbacks from the network threads can arrive.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
