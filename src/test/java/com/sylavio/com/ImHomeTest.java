/*
 * Tests the IM side from launch. Before each test, setup resets the IM database, pending message
 * recovery, the connection and the reconnect manager's registration flag. It then sets a validated
 * non-wifi network and signs in with a session key. Tests start MainActivity and usually the home,
 * then drive time with advance, which moves the main looper's clock in 50 ms slices with short
 * real sleeps so worker threads keep up. Cases cover resending a failed message, recovery's
 * attempt limit and one-day cutoff, reconnect delays, the connection banner, the empty-home report
 * and the customer service answer.
 */
package com.sylavio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.uikit.TabActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.connection.IMReconnectManager;
import app.message.recovery.PendingMessageRecovery;
import core.ChatConfigHolder;
import event.EventBus;

/** The IM core from the program's start: MainActivity's init, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ImHomeTest extends AppTestSupport {
    /**
     * Shared between setup, which sets its network state, and the reconnect test, which reads its
     * registered callback.
     */
    private ConnectivityManager cm;

    /** Each test is a fresh launch: the IM database and network callback belong to this app. */
    @Before
    public void freshLaunch() throws Exception {
        ChatConfigHolder.getInstance().closeDatabase();
        PendingMessageRecovery.invalidate();
        WKIM.getInstance().getConnectionManager().disconnect(false);
        // Clears the private static flag so the next launch registers its network callback again,
        // with this test's connectivity manager.
        Field registered = IMReconnectManager.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.set(null, false);
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts on a validated network without wifi, so the reconnect test's switch to wifi is a
        // real change.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps(false));
        signIn();
        sp().putString("wk_session_key", "k1");
    }

    /**
     * Every network built here has internet and validated capabilities; only the wifi transport
     * depends on the argument.
     */
    private static NetworkCapabilities caps(boolean wifi) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (wifi) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        return caps;
    }

    /** MainActivity runs AppInitManager.initialize before it routes. */
    private void startApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the routed activity means MainActivity has finished its init.
        waitForNextActivity(activity);
    }

    private static TabActivity openHome() {
        TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
        // One idle pass runs the work that the home's setup posted.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Moves the main looper's clock on in 50 ms steps, letting the app's worker threads run. */
    private static void advance(long millis) throws InterruptedException {
        // For example, advance(2500) runs 50 slices of 50 ms with about 250 ms of real sleep.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // With a condition that always holds, waitUntil idles the looper once and returns.
        waitUntil(() -> true);
    }

    private static boolean advanceUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        // Checks the condition before each 50 ms step, so it stops as soon as the condition holds.
        // The final check covers the last step; 3000 ms allows at most 60 steps.
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 50) advance(50);
        return condition.getAsBoolean();
    }

    private static WKMsg sendText(String text, long timestamp) {
        WKMsg msg = new WKMsg();
        msg.channelID = "u2";
        msg.channelType = 1;
        msg.type = 1;
        // Callers pass seconds; recoveryGivesUp derives its old timestamp from currentTimeMillis
        // divided by 1000.
        msg.timestamp = timestamp;
        msg.baseContentMsgModel = new WKMessageContent();
        msg.baseContentMsgModel.type = 1;
        msg.baseContentMsgModel.content = text;
        WKIM.getInstance().getMsgManager().sendMessage(msg);
        return msg;
    }

    private static int statusOf(String clientMsgNo) {
        return WKIM.getInstance().getMsgManager().getWithClientMsgNO(clientMsgNo).status;
    }

    @Test
    public void failedMessageIsResentWhenHomeConnects() throws Exception {
        startApp();
        WKMsg msg = sendText("hi", 0);
        // Right after sending with no connection the status is 2. Within 3 s of the home opening,
        // the test expects it to become 1.
        assertEquals(2, statusOf(msg.clientMsgNO));

        openHome();
        assertTrue(advanceUntil(() -> statusOf(msg.clientMsgNO) == 1, 3000));
    }

    @Test
    public void recoveryGivesUpAfterThreeAttemptsAndSkipsMessagesOlderThanADay() throws Exception {
        startApp();
        long now = System.currentTimeMillis() / 1000L;
        WKMsg recent = sendText("recent", 0);
        // 25 hours back, just past the one-day cutoff the test name gives.
        WKMsg old = sendText("old", now - 25 * 3600);
        advance(50);
        List<String> acks = new ArrayList<>();
        WKIM.getInstance().getMsgManager().addOnSendMsgAckListener("test", m -> acks.add(m.clientMsgNO));
        // Four rounds, each starting recovery and running 2.5 s. Rounds 1 to 3 must ack only the
        // recent message; round 4 must ack none. The old message is never acked.
        for (int attempt = 1; attempt <= 4; attempt++) {
            acks.clear();
            PendingMessageRecovery.start("test");
            advance(2500);
            assertEquals("attempt " + attempt, attempt <= 3 ? List.of(recent.clientMsgNO) : List.of(), acks);
        }
        String attempts = RuntimeEnvironment.getApplication()
                .getSharedPreferences("wkim_pending_message_recovery", Context.MODE_PRIVATE)
                .getString("attempts_u1", "");
        // Attempts are kept as JSON under attempts_u1, keyed by clientMsgNo, and the count stops
        // at 3.
        assertEquals(3, new JSONObject(attempts).getJSONObject(recent.clientMsgNO).getInt("count"));
        assertEquals(2, statusOf(old.clientMsgNO));
    }

    @Test
    public void networkChangeAndAckTimeoutScheduleReconnectsTwelveSecondsApart() throws Exception {
        // A local address for the IM server, so connect attempts can be counted.
        sp().putString("wk_server_address", "127.0.0.1:5100");
        startApp();
        openHome();
        advance(2000);
        AtomicInteger connects = new AtomicInteger();
        WKIM.getInstance().getConnectionManager().addOnConnectionStatusListener("test",
                (status, reason) -> { if (status == 4) connects.incrementAndGet(); });

        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // The shadow's state is updated first so the app sees wifi when it reads the network, then
        // the callback is fired by hand.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps(true));
        callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps(true));
        // No connect within 1.9 s and one by 2.4 s, so the reconnect fires about two seconds after
        // the network change.
        advance(1900);
        assertEquals(0, connects.get());
        assertTrue(advanceUntil(() -> connects.get() == 1, 500));

        // After the ack-timeout check is scheduled, no connect comes within 10.5 s, but one does
        // by 12.5 s.
        IMReconnectManager.INSTANCE.scheduleAckTimeoutCheck();
        advance(10500);
        assertEquals(1, connects.get());
        assertTrue(advanceUntil(() -> connects.get() == 2, 2000));
    }

    @Test
    public void bannerFollowsConnectionStatusAfterItsDelay() throws Exception {
        startApp();
        ViewGroup content = openHome().findViewById(android.R.id.content);
        // The banner is the first child of the first view under the content root.
        TextView banner = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(advanceUntil(() -> banner.getVisibility() == View.GONE, 2000));

        WKIM.getInstance().getConnectionManager().disconnect(false);
        // Still hidden 2.4 s after the disconnect but showing the connecting text by 2.6 s, so the
        // banner waits between those before it appears.
        advance(2400);
        assertEquals(View.GONE, banner.getVisibility());
        advance(200);
        assertEquals("正在连接服务器", banner.getText().toString());

        WKIM.getInstance().getConnectionManager().connection();
        // On reconnect, the recovered text shows within 100 ms and the banner hides again by 1.3
        // s.
        advance(100);
        assertEquals("网络已恢复", banner.getText().toString());
        advance(1200);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void homeReportsEmptyRoundFiveSecondsAfterAllThreePagesAreEmpty() throws Exception {
        sp().putString("wk_user_name", "");
        startApp();
        List<Object> reports = new ArrayList<>();
        EventBus.getInstance().addListener("test", "diagnostic_create_report", p -> reports.add(p));
        openHome();
        // No report at 4.9 s and one by 5.1 s. It is posted as a map whose problemType is
        // homeEmpty.
        advance(4900);
        assertTrue(reports.isEmpty());
        advance(200);
        assertEquals(1, reports.size());
        assertEquals("homeEmpty", ((Map<?, ?>) reports.get(0)).get("problemType"));
    }

    @Test
    public void customerServiceAnswersUnavailableWithoutOpeningAChat() throws Exception {
        startApp();
        List<Object> opened = new ArrayList<>();
        EventBus.getInstance().register("chat_show_chat_view", opened::add);
        // The payload is a TabActivity that was built but never set up. One idle pass delivers the
        // post, and the test then expects a toast and no chat-open event.
        EventBus.getInstance().post("show_customer_service", Robolectric.buildActivity(TabActivity.class).get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("客服暂不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(opened.isEmpty());
    }
}
