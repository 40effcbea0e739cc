package com.chat.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.rtc.trtc.TrtcCallActivity;
import com.chat.rtc.trtc.TrtcCallManager;
import com.chat.rtc.trtc.TrtcCallService;
import com.chat.rtc.trtc.TrtcCallSession;
import com.chat.rtc.trtc.TrtcConfigManager;
import com.chat.rtc.trtc.TrtcFloatingViewManager;
import com.chat.rtc.trtc.TrtcIncomingActivity;
import com.chat.rtc.trtc.TrtcPendingInvite;
import com.sylavio.com.AppInitManager;
import com.sylavio.com.ServerConfigManager;
import com.tencent.trtc.TRTCCloud;
import com.chat.uikit.chat.ChatActivity;
import com.sylavio.com.AppTestSupport;
import com.xinbida.wukongim.WKIMApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.meeting.SignalHolder;
import event.EventBus;
import floatcore.FloatManager;
import stubs.AppServer;
import stubs.RtcCalls;

/** One-to-one calls: the route AppInitManager starts, the incoming and call screens, the float window. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private AppServer server;
    private ServerConfigManager.Config config;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // The host's media player needs to be told how long a tone lasts: longer than any test waits.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        server = new AppServer(0);
        config = new ServerConfigManager.Config(server.url(), "turn:127.0.0.1:3478", "demo", "secret");
        ServerConfigManager.INSTANCE.applyConfig(config, WKSharedPreferencesUtil.getInstance());
        WKSharedPreferencesUtil.getInstance().putString("wk_uid", "u1");
        WKSharedPreferencesUtil.getInstance().putString("wk_token", "t1");
        WKSharedPreferencesUtil.getInstance().putString("wk_im_token", "im1");
        server.addSession("t1", "u1");
    }

    @After
    public void stop() {
        EventBus.getInstance().invoke("wk_logout", null);
        TrtcFloatingViewManager.INSTANCE.dismiss();
        TrtcCallManager.INSTANCE.destroy();
        SignalHolder.signal.active = false;
        SignalHolder.signal.visibility = false;
        server.stop();
    }

    private static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void callMenuFromAppStartRingsPeerAndOpensCallerScreen() throws Exception {
        AppInitManager.INSTANCE.initialize(Robolectric.buildActivity(Activity.class).setup().get(), config);
        assertTrue(waitUntil(() -> "tencent_trtc".equals(TrtcConfigManager.INSTANCE.getCached().provider)));
        assertEquals("turn:127.0.0.1:3478", ((Map<?, ?>) WKUIRTCApplication.INSTANCE.getIceServers().get(0)).get("urls"));

        // The chat with contact Bob, from the home's contacts page; its menu's video call.
        WKIMApplication.getInstance().getDbHelper().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO channel(channel_id, channel_type, channel_name, follow) VALUES('u2',1,'Bob',1)");
        ChatActivity chat = AppTestSupport.openChatFromHome(null, "Bob");
        ArrayList<View> video = new ArrayList<>();
        chat.findViewById(R.id.rightBar).findViewsWithText(video, "视频通话", View.FIND_VIEWS_WITH_TEXT);
        video.get(0).performClick();
        assertTrue(waitUntil(() -> shadowOf(chat).peekNextStartedActivity() != null));
        TrtcCallSession session = shadowOf(chat).getNextStartedActivity().getParcelableExtra(TrtcCallActivity.EXTRA_SESSION);
        assertTrue(session.isCaller());
        assertEquals("u2", session.getPeerUid());
        assertEquals("ringing", server.rtc.call(session.getCallId()).state);

        // Logging out drops the provider: the cache is back to its defaults.
        EventBus.getInstance().invoke("wk_logout", null);
        assertEquals("coturn", TrtcConfigManager.INSTANCE.getCached().provider);
    }

    private ActivityController<TrtcIncomingActivity> ring(RtcCalls.Call call) {
        Intent intent = new Intent(app, TrtcIncomingActivity.class).putExtra(TrtcIncomingActivity.EXTRA_INVITE,
                new TrtcPendingInvite(call.caller, "Bob", call.callType, call.id, call.roomId));
        return Robolectric.buildActivity(TrtcIncomingActivity.class, intent).setup();
    }

    @Test
    public void answeringIncomingCallOpensConnectedCallScreen() throws Exception {
        RtcCalls.Call call = server.rtc.ring("u2", "u1", 0);
        TrtcIncomingActivity incoming = ring(call).get();
        assertEquals("Bob", ((TextView) incoming.findViewById(R.id.nameTv)).getText().toString());

        incoming.findViewById(R.id.answerIv).performClick();
        assertTrue(waitUntil(() -> shadowOf(incoming).peekNextStartedActivity() != null));
        TrtcCallSession session = shadowOf(incoming).getNextStartedActivity()
                .getParcelableExtra(TrtcCallActivity.EXTRA_SESSION);
        assertEquals("accepted", call.state);
        assertTrue(session.isIncomingConnected());
        assertFalse(session.isCaller());
        assertEquals(1400000001, session.getSdkAppId());
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void incomingCallRules() throws Exception {
        // Nobody answers for 30 seconds: the call is refused.
        RtcCalls.Call call = server.rtc.ring("u2", "u1", 1);
        TrtcIncomingActivity incoming = ring(call).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("ringing", call.state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(waitUntil(() -> "refused".equals(call.state)));
        assertTrue(incoming.isFinishing());

        // The server no longer serves TRTC: answering fails with the setup text and accepts nothing.
        server.rtc.provider = "coturn";
        RtcCalls.Call second = server.rtc.ring("u2", "u1", 0);
        TrtcIncomingActivity other = ring(second).get();
        other.findViewById(R.id.answerIv).performClick();
        assertTrue(waitUntil(other::isFinishing));
        assertEquals("通话建立失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("ringing", second.state);
        assertNull(shadowOf(other).peekNextStartedActivity());
    }

    private TrtcCallActivity answeredCall(RtcCalls.Call call) throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call.state = "accepted";
        TrtcCallSession session = new TrtcCallSession(1400000001, "u1", "sig", call.roomId, call.id, "u1",
                call.caller, "Bob", call.callType, false, true);
        TrtcCallActivity screen = Robolectric.buildActivity(TrtcCallActivity.class,
                new Intent(app, TrtcCallActivity.class).putExtra(TrtcCallActivity.EXTRA_SESSION, session)).setup().get();
        assertTrue(waitUntil(() -> call.roomId.equals(TRTCCloud.sharedInstance(app).getRoomId())));
        return screen;
    }

    @Test
    public void callScreenControlsAndHangUp() throws Exception {
        RtcCalls.Call call = server.rtc.ring("u2", "u1", 0);
        TrtcCallActivity screen = answeredCall(call);
        TRTCCloud cloud = TRTCCloud.sharedInstance(app);
        assertTrue(cloud.isLocalAudioStarted());

        // The capture service runs in the foreground with the ongoing-call notification.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrtcCallService.class.getName(), started.getComponent().getClassName());
        TrtcCallService service = Robolectric.buildService(TrtcCallService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("rtc_ongoing_call", notification.getChannelId());
        assertEquals("语音通话中，点击返回通话", shadowOf(notification).getContentText().toString());

        screen.findViewById(R.id.muteLayout).performClick();
        assertTrue(cloud.isLocalAudioMuted());
        screen.findViewById(R.id.audioLayout).performClick();
        assertFalse(((AudioManager) app.getSystemService(AudioManager.class)).isSpeakerphoneOn());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.timeTv)).getText().toString());

        screen.findViewById(R.id.hangUpIv).performClick();
        assertTrue(waitUntil(() -> "ended".equals(call.state)));
        assertEquals(3, call.seconds);
        assertTrue(screen.isFinishing());
        assertNull(cloud.getRoomId());
    }

    @Test
    public void minimizedCallFloatsAndTapRestoresScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        RtcCalls.Call call = server.rtc.ring("u2", "u1", 0);
        TrtcCallActivity screen = answeredCall(call);

        screen.findViewById(R.id.minimizeIv).performClick();
        assertTrue(screen.isFinishing());
        View floating = FloatManager.tags.get("trtc_floating_call").frameLayout;
        assertNotNull(floating);
        assertEquals(call.roomId, TRTCCloud.sharedInstance(app).getRoomId());

        floating.performClick();
        Intent restore = shadowOf(app).getNextStartedActivity();
        assertEquals(TrtcCallActivity.class.getName(), restore.getComponent().getClassName());
        assertTrue(restore.getBooleanExtra(TrtcCallActivity.EXTRA_IS_RESTART, false));
    }
}
