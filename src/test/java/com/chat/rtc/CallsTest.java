/*
 * Plays whole call flows against a local AppServer, whose RtcCalls record each call's state, and a
 * local SignalServer whose address goes into the wkrtc.server system property. start() sets up
 * ServerConfigManager with a TURN URL and credentials, stores u1's tokens and registers sessions
 * for u1 and u2. stop() logs out, dismisses the float window, destroys the TRTC manager, resets
 * the signal and session holders and disconnects every peer client, so no call survives into the
 * next test. Other users act by posting to the server with their own token, or as Peer objects on
 * their own SignalClient that record what reaches them.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.rtc.multi.ChooseCallMembersActivity;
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
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.meeting.MeetingSession;
import app.meeting.PlayerHolder;
import app.meeting.SessionHolder;
import app.meeting.SignalHolder;
import event.CallEventListener;
import event.EventBus;
import floatcore.FloatManager;
import rtc.RequestCallback;
import rtc.RequestError;
import rtc.conference.MultiCallActivity;
import rtc.conference.MultiCallWaitingAnswerActivity;
import rtc.p2p.CallActivity;
import stubs.AppServer;
import stubs.RtcCalls;
import wkrtc.api.SignalClient;
import wkrtc.api.SignalServer;
import wkrtc.media.MediaEngine;

/**
 * Calls: the route AppInitManager starts, the TRTC incoming and call screens and the float window,
 * the WebRTC (coturn) one-to-one call and the group call. Other users are played through the
 * app-server stand-in's routes and, for WebRTC calls, through their own signalling clients.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private AppServer server;
    private SignalServer signal;
    /**
     * Every SignalClient a test creates is added here so that stop() can disconnect it, whether it
     * belongs to a Peer or to a session.
     */
    private final List<SignalClient> peers = new ArrayList<>();
    private ServerConfigManager.Config config;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // The host's media player needs to be told how long a tone lasts: longer than any test waits.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        server = new AppServer(0);
        // The TURN URL reappears as the first ICE server's urls in the first test, so both places
        // must keep the same string.
        config = new ServerConfigManager.Config(server.url(), "turn:127.0.0.1:3478", "demo", "secret");
        ServerConfigManager.INSTANCE.applyConfig(config, WKSharedPreferencesUtil.getInstance());
        WKSharedPreferencesUtil.getInstance().putString("wk_uid", "u1");
        WKSharedPreferencesUtil.getInstance().putString("wk_token", "t1");
        WKSharedPreferencesUtil.getInstance().putString("wk_im_token", "im1");
        server.addSession("t1", "u1");
        server.addSession("t2", "u2");
        signal = new SignalServer(0);
        System.setProperty("wkrtc.server", signal.address());
    }

    @After
    public void stop() throws IOException {
        // Logout comes first; the first test shows it resets the cached TRTC provider. The holders
        // and managers reset after it are singletons that would otherwise carry state into the
        // next test.
        EventBus.getInstance().invoke("wk_logout", null);
        TrtcFloatingViewManager.INSTANCE.dismiss();
        TrtcCallManager.INSTANCE.destroy();
        SignalHolder.signal.active = false;
        SignalHolder.signal.visibility = false;
        SessionHolder.session.end();
        for (SignalClient peer : peers) peer.disconnect();
        signal.stop();
        // Cleared after the server stops, so the next test's start() sets the address of its own
        // signalling server.
        System.clearProperty("wkrtc.server");
        server.stop();
    }

    /** The app's start for the signed-in ann, until the call route holds; contact Bob in the IM. */
    private void startApp(BooleanSupplier routed) throws InterruptedException {
        // Startup routing runs asynchronously, so the wait uses the caller's condition. The
        // contact row is written only afterwards, once the IM database is open.
        AppInitManager.INSTANCE.initialize(Robolectric.buildActivity(Activity.class).setup().get(), config);
        assertTrue(waitUntil(routed));
        WKIMApplication.getInstance().getDbHelper().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO channel(channel_id, channel_type, channel_name, follow) VALUES('u2',1,'Bob',1)");
    }

    private void startWebRtcApp() throws InterruptedException {
        // With provider coturn, startup routes calls over WebRTC, and the wait becomes for the
        // signalling client instead of the TRTC cache.
        server.rtc.provider = "coturn";
        startApp(() -> SignalHolder.signal.getSignaling() != null);
    }

    /** What another user's app sends the app server, signed in with token. */
    private JSONObject post(String token, String path, String body) throws IOException {
        // A plain HttpURLConnection carrying the token header, so the request comes from the user
        // that token belongs to (t2 for u2) rather than from the app's signed-in u1.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("token", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject callBody(RtcCalls.Call call) {
        // call_id, room_id, call_type and the callee's uid are copied from the server's record of
        // the call; second is always 5.
        return new JSONObject().fluentPut("call_id", call.id).fluentPut("room_id", call.roomId)
                .fluentPut("call_type", call.callType).fluentPut("uid", call.callee).fluentPut("second", 5);
    }

    /** The next activity the app started (from any screen or the application). */
    private Intent next() throws InterruptedException {
        // Peeks first so that waiting does not take the intent; getNextStartedActivity then
        // removes it, so consecutive calls return successive intents.
        assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    private static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window by visible text and clicks the first match; if no view shows
        // the text, get(0) throws and the test fails there.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * For signalling requests whose outcome the tests check through later events rather than
     * through this callback.
     */
    private static final RequestCallback IGNORED = new RequestCallback() {
        @Override
        public void onSuccess(Object obj) {
        }

        @Override
        public void onFailure(RequestError error) {
        }
    };

    private static void connect(SignalClient client) throws InterruptedException {
        // An array so the anonymous callback can set it. A failed connect leaves it false, and the
        // assertion fails once the wait runs out.
        boolean[] up = {false};
        client.connect(new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                up[0] = true;
            }

            @Override
            public void onFailure(RequestError error) {
            }
        });
        assertTrue(waitUntil(() -> up[0]));
    }

    /** Another user's app on the WebRTC signalling: what reaches it, in order. */
    private final class Peer implements CallEventListener {
        final SignalClient client;
        final List<String> events = new ArrayList<>();
        String room;

        Peer(String uid) throws InterruptedException {
            client = new SignalClient(uid);
            // The listener is added before connecting, so no event that arrives right after the
            // connection is missed.
            client.addListener(this);
            peers.add(client);
            connect(client);
        }

        @Override
        public void onInvited(String from, String roomId, int callType, boolean multi) {
            // Keeps the room of the latest invitation; answer() joins it and the tests read it to
            // check membership.
            room = roomId;
            events.add("invite " + from);
        }

        @Override
        public void onPeerJoined(String userId) {
            events.add("joined " + userId);
        }

        @Override
        public void onMemberLeft(String roomId, String userId) {
            events.add("left " + userId);
        }

        @Override
        public void onCallCancelled(String roomId) {
            events.add("cancel");
        }

        @Override
        public void onConnected() {
            // Recorded as "asks video"; the tests expect it after the app's switch-to-video
            // button.
            events.add("asks video");
        }

        @Override
        public void onStateChanged(String roomId, int state) {
            // A state of 1 is what the tests expect once the app accepts the switch to video.
            events.add("video " + state);
        }

        /** Answers the invitation: enters the room and publishes (announced in a group call). */
        void answer(boolean multi) {
            // A one-to-one answer publishes a fresh local stream that the caller can subscribe to;
            // a group answer joins the multi room and announces its arrival instead.
            client.join(room, IGNORED);
            if (multi) {
                client.joinMulti(room, IGNORED);
                client.sendMultiJoined(room);
            } else {
                client.publish(MediaEngine.createLocalStream(), IGNORED);
            }
        }
    }

    private static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // idle() runs only the tasks that are due now and leaves the fake clock where it is,
            // so timeouts fire only where a test calls idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void callMenuFromAppStartRingsPeerAndOpensCallerScreen() throws Exception {
        // Startup counts as routed once the cached TRTC config names tencent_trtc as its provider.
        startApp(() -> "tencent_trtc".equals(TrtcConfigManager.INSTANCE.getCached().provider));
        assertEquals("turn:127.0.0.1:3478", ((Map<?, ?>) WKUIRTCApplication.INSTANCE.getIceServers().get(0)).get("urls"));

        // The chat with contact Bob, from the home's contacts page; its menu's video call.
        ChatActivity chat = AppTestSupport.openChatFromHome(null, "Bob");
        ArrayList<View> video = new ArrayList<>();
        chat.findViewById(R.id.rightBar).findViewsWithText(video, "视频通话", View.FIND_VIEWS_WITH_TEXT);
        video.get(0).performClick();
        assertTrue(waitUntil(() -> shadowOf(chat).peekNextStartedActivity() != null));
        // The session parcel in the started intent says who calls whom; by then the server already
        // holds the call as ringing.
        TrtcCallSession session = shadowOf(chat).getNextStartedActivity().getParcelableExtra(TrtcCallActivity.EXTRA_SESSION);
        assertTrue(session.isCaller());
        assertEquals("u2", session.getPeerUid());
        assertEquals("ringing", server.rtc.call(session.getCallId()).state);

        // Logging out drops the provider: the cache is back to its defaults.
        EventBus.getInstance().invoke("wk_logout", null);
        // After logout, the cache is back at coturn even though the server still serves TRTC.
        assertEquals("coturn", TrtcConfigManager.INSTANCE.getCached().provider);
    }

    private ActivityController<TrtcIncomingActivity> ring(RtcCalls.Call call) {
        // Builds the invitation locally from the server's call record, without the IM, to open the
        // ringing screen for a call that already exists on the server.
        Intent intent = new Intent(app, TrtcIncomingActivity.class).putExtra(TrtcIncomingActivity.EXTRA_INVITE,
                new TrtcPendingInvite(call.caller, "Bob", call.callType, call.id, call.roomId));
        return Robolectric.buildActivity(TrtcIncomingActivity.class, intent).setup();
    }

    @Test
    public void invitationFromPeerRingsAndAnsweringEntersTheCall() throws Exception {
        startApp(() -> "tencent_trtc".equals(TrtcConfigManager.INSTANCE.getCached().provider));
        // Bob's app calls ann; the app server rings her through the IM.
        RtcCalls.Call call = server.rtc.call(post("t2", "rtc/p2p/invoke", "{\"to_uid\":\"u1\",\"call_type\":0}")
                .getString("call_id"));
        // The ringing screen is started from the application context when the IM delivers the
        // invitation, so next() is used rather than one activity's shadow.
        ActivityController<TrtcIncomingActivity> ringing = Robolectric.buildActivity(TrtcIncomingActivity.class, next()).setup();
        TrtcIncomingActivity incoming = ringing.get();
        assertEquals("Bob", ((TextView) incoming.findViewById(R.id.nameTv)).getText().toString());

        incoming.findViewById(R.id.answerIv).performClick();
        Intent enter = next();
        TrtcCallSession session = enter.getParcelableExtra(TrtcCallActivity.EXTRA_SESSION);
        assertEquals("accepted", call.state);
        assertTrue(session.isIncomingConnected());
        assertFalse(session.isCaller());
        assertEquals(1400000001, session.getSdkAppId());
        assertTrue(incoming.isFinishing());

        // In the call, Bob hangs up: ann's call screen closes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TrtcCallActivity screen = Robolectric.buildActivity(TrtcCallActivity.class, enter).setup().get();
        // The call screen has entered the call once the shared TRTCCloud reports the call's room
        // id.
        assertTrue(waitUntil(() -> call.roomId.equals(TRTCCloud.sharedInstance(app).getRoomId())));
        // The ringing screen goes away under the call screen and leaves the call's audio mode.
        ringing.pause().stop().destroy();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, app.getSystemService(AudioManager.class).getMode());
        // Bob's hang-up goes through the server: the call is marked ended and u1's call screen
        // finishes.
        post("t2", "rtc/p2p/hangup", callBody(call).toJSONString());
        assertTrue(waitUntil(screen::isFinishing));
        assertEquals("ended", call.state);

        // The line is free again: Bob's next invitation rings.
        post("t2", "rtc/p2p/invoke", "{\"to_uid\":\"u1\",\"call_type\":0}");
        assertEquals(TrtcIncomingActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void incomingCallRules() throws Exception {
        // Nobody answers for 30 seconds: the call is refused.
        RtcCalls.Call call = server.rtc.ring("u2", "u1", 1);
        TrtcIncomingActivity incoming = ring(call).get();
        // At 29 s the call is still ringing. One more second reaches 30 s, and the refusal then
        // travels over the network, hence waitUntil.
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

        // Bob calls through the server and cancels before ann answers: the ringing screen closes.
        server.rtc.provider = "tencent_trtc";
        // Only now is the app started, so the next invitation arrives through the IM and opens the
        // ringing screen by itself.
        startApp(() -> "tencent_trtc".equals(TrtcConfigManager.INSTANCE.getCached().provider));
        RtcCalls.Call third = server.rtc.call(post("t2", "rtc/p2p/invoke", "{\"to_uid\":\"u1\",\"call_type\":1}")
                .getString("call_id"));
        TrtcIncomingActivity ringing = Robolectric.buildActivity(TrtcIncomingActivity.class, next()).setup().get();
        // Bob cancels through the server before u1 answers; the call ends up cancelled and the
        // ringing screen finishes.
        post("t2", "rtc/p2p/cancel", callBody(third).toJSONString());
        assertTrue(waitUntil(ringing::isFinishing));
        assertEquals("cancelled", third.state);
    }

    private TrtcCallActivity answeredCall(RtcCalls.Call call) throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Skips the ringing screen: marks the server's call accepted and builds the session an
        // answer would hand over, with u1 as callee and the call's caller as the peer.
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

        // Three seconds of fake clock move the call timer to 00:03, and the hang-up then reports
        // those 3 seconds to the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.timeTv)).getText().toString());

        screen.findViewById(R.id.hangUpIv).performClick();
        assertTrue(waitUntil(() -> "ended".equals(call.state)));
        assertEquals(3, call.seconds);
        assertTrue(screen.isFinishing());
        // Hanging up leaves the TRTC room, so the shared instance no longer has a room id.
        assertNull(cloud.getRoomId());
    }

    @Test
    public void minimizedCallFloatsAndTapRestoresScreen() throws Exception {
        // Overlay drawing is allowed, so minimizing can put up the float window.
        ShadowSettings.setCanDrawOverlays(true);
        RtcCalls.Call call = server.rtc.ring("u2", "u1", 0);
        TrtcCallActivity screen = answeredCall(call);

        screen.findViewById(R.id.minimizeIv).performClick();
        assertTrue(screen.isFinishing());
        // Minimizing finishes the screen but keeps the TRTC room; the call lives on in the float
        // window tagged trtc_floating_call.
        View floating = FloatManager.tags.get("trtc_floating_call").frameLayout;
        assertNotNull(floating);
        assertEquals(call.roomId, TRTCCloud.sharedInstance(app).getRoomId());

        // Tapping the float window starts the call screen again, marked with EXTRA_IS_RESTART.
        floating.performClick();
        Intent restore = shadowOf(app).getNextStartedActivity();
        assertEquals(TrtcCallActivity.class.getName(), restore.getComponent().getClassName());
        assertTrue(restore.getBooleanExtra(TrtcCallActivity.EXTRA_IS_RESTART, false));
    }

    @Test
    public void webRtcCallFromChatMenuRingsConnectsSwitchesToVideoAndHangsUp() throws Exception {
        // Bob connects before the app starts, so he is online when the invitation goes out.
        Peer bob = new Peer("u2");
        startWebRtcApp();
        ChatActivity chat = AppTestSupport.openChatFromHome(null, "Bob");
        tap(chat, "语音通话");
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, next()).setup().get();
        // Bob's app rings through the signalling while ann waits for the answer.
        assertTrue(waitUntil(() -> bob.events.contains("invite u1")));
        assertTrue(waitUntil(() -> "等待对方接听…".equals(screen.statusText.getText().toString())));

        // Bob answers: ann subscribes to his stream and the call shows.
        bob.answer(false);
        // A video renderer on the session shows that u1 has subscribed to the stream Bob
        // published.
        assertTrue(waitUntil(() -> SessionHolder.session.videoRenderer != null));
        assertEquals(View.GONE, screen.statusText.getVisibility());
        assertEquals(bob.room, screen.roomId);

        // Ann asks for video and Bob says no: she is told so.
        tap(screen, "切换视频");
        assertTrue(waitUntil(() -> bob.events.contains("asks video")));
        // The reply 0 is a refusal, and the app shows it as a toast.
        bob.client.sendSwitchVideoRespond(bob.room, "u1", 0);
        assertTrue(waitUntil(() -> "对方拒绝切换视频".equals(ShadowToast.getTextOfLatestToast())));

        // Bob asks for video and ann agrees: his video is drawn on her screen and he hears the yes.
        bob.client.sendSwitchVideo(bob.room, "u1");
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("对方请求切换到视频通话", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Accepting sends Bob state 1, and the session's renderer becomes the screen's remote
        // renderer.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> bob.events.contains("video 1")));
        assertTrue(SessionHolder.session.videoRenderer.renderer == screen.remoteRenderer);

        // Ann hangs up: Bob sees her leave the room and her screen closes.
        tap(screen, "挂断");
        assertTrue(waitUntil(() -> bob.events.contains("left u1")));
        assertTrue(screen.isFinishing());
        // Only Bob is left in the room, and the app no longer counts itself as calling.
        assertEquals(Set.of("u2"), signal.members(bob.room));
        assertFalse(WKUIRTCApplication.INSTANCE.isCalling());
    }

    @Test
    public void webRtcCallRetriesTheConnectionAndCancelsWhenNobodyAnswers() throws Exception {
        // The signalling server is down when ann calls: the screen shows the failure and retries.
        String address = signal.address();
        signal.stop();
        startWebRtcApp();
        ChatActivity chat = AppTestSupport.openChatFromHome(null, "Bob");
        tap(chat, "视频通话");
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, next()).setup().get();
        assertTrue(waitUntil(() -> "连接失败".equals(screen.statusText.getText().toString())));

        // Once it is back the call rings.
        signal = new SignalServer(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
        Peer bob = new Peer("u2");
        // A room id appears only once a retry gets through to the restarted server.
        assertTrue(waitUntil(() -> screen.roomId != null));
        assertTrue(waitUntil(() -> "等待对方接听…".equals(screen.statusText.getText().toString())));

        // Nobody answers for 30 s: Bob's ring is cancelled and ann's screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(waitUntil(() -> bob.events.contains("cancel")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webRtcCallerLeavingWithBackWhileRingingCancelsTheCall() throws Exception {
        Peer bob = new Peer("u2");
        startWebRtcApp();
        ChatActivity chat = AppTestSupport.openChatFromHome(null, "Bob");
        tap(chat, "语音通话");
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, next()).setup();
        assertTrue(waitUntil(() -> bob.events.contains("invite u1")));

        // Back instead of hang-up: Bob's ring is cancelled and ann's line is free again.
        screen.get().getOnBackPressedDispatcher().onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(waitUntil(() -> bob.events.contains("cancel")));
        assertFalse(WKUIRTCApplication.INSTANCE.isCalling());
    }

    @Test
    public void failedPublishIsRetriedEachSecondUntilReleased() throws Exception {
        Peer bob = new Peer("u2");
        // A bare MeetingSession for u1 on its own SignalClient, added to peers so that stop()
        // disconnects it.
        MeetingSession session = new MeetingSession();
        session.transport = new SignalClient("u1");
        peers.add(session.transport);
        session.stream = MediaEngine.createLocalStream();
        // Not connected: the publish fails and is tried again each second, until it gets through.
        session.publish();
        connect(session.transport);
        session.transport.invite(List.of("u2"), 0, false, IGNORED);
        assertTrue(waitUntil(() -> bob.room != null));
        bob.client.join(bob.room, IGNORED);
        assertTrue(waitUntil(() -> bob.events.contains("joined u1")));

        // Released, a failed publish is not tried again.
        session.released = true;
        session.transport.disconnect();
        session.transport.publish(session.stream, new app.meeting.PublishRetryCallback(session));
        connect(session.transport);
        Thread.sleep(1500);
        waitUntil(() -> true);
        assertEquals(1, bob.events.stream().filter("joined u1"::equals).count());

        // Without a local stream the retries stop.
        session.released = false;
        // With no local stream, publishing stops retrying and sets retryStopped.
        session.stream = null;
        session.transport.disconnect();
        session.publish();
        assertTrue(waitUntil(() -> session.retryStopped));
    }

    @Test
    public void groupCallFromChatRingsTheChosenDropsTheSilentOneAndEndsAlone() throws Exception {
        Peer bob = new Peer("u2");
        Peer cat = new Peer("u3");
        startWebRtcApp();
        // The group 项目群 with ann, Bob and Cat, on the home's message page.
        android.database.sqlite.SQLiteDatabase db = WKIMApplication.getInstance().getDbHelper().getWritableDatabase();
        db.execSQL("INSERT INTO channel(channel_id, channel_type, channel_name) VALUES('g1',2,'项目群')");
        for (String[] member : new String[][]{{"u1", "Ann"}, {"u2", "Bob"}, {"u3", "Cat"}}) {
            db.execSQL("INSERT INTO channel_members(channel_id, channel_type, member_uid, member_name) VALUES('g1',2,?,?)",
                    member);
        }
        WKMsg msg = new WKMsg();
        msg.channelID = "g1";
        msg.channelType = 2;
        msg.type = 1;
        // The message puts the group on the home's message page, where openChatFromHome finds it
        // by name.
        msg.baseContentMsgModel = new WKTextContent("大家好");
        WKIM.getInstance().getMsgManager().sendMessage(msg);
        ChatActivity chat = AppTestSupport.openChatFromHome(null, "项目群");

        // The group call lists the members; ann is in it, and picks Bob and Cat.
        tap(chat, "群通话");
        ChooseCallMembersActivity picker = Robolectric.buildActivity(ChooseCallMembersActivity.class, next()).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // All three members are listed, u1 included. Tapping each row still hands over only u2 and
        // u3 as the uids to call.
        assertTrue(waitUntil(() -> list.getChildCount() == 3));
        for (int i = 0; i < 3; i++) list.getChildAt(i).performClick();
        tap(picker, "开始通话");
        // Camera and audio are granted before the group call screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MultiCallActivity call = Robolectric.buildActivity(MultiCallActivity.class, next()).setup().get();
        assertEquals(List.of("u2", "u3"), call.getIntent().getStringArrayListExtra("uids"));

        // Both ring, each with a tile, and ann's own stream fills hers.
        assertTrue(waitUntil(() -> bob.room != null && cat.room != null && call.gridView.getChildCount() == 3));
        assertEquals(Set.of("u2", "u3"), call.ringTimers.keySet());

        // Bob answers: his stream fills his tile and his ring stops.
        bob.answer(true);
        assertTrue(waitUntil(() -> call.statsMap != null && call.statsMap.containsKey("u2")));
        // Tile 0 is Bob's: its spinner hides once his stats arrive, and his ring timer is removed.
        assertEquals(View.GONE, call.gridView.getChildAt(0).findViewById(R.id.loadingView).getVisibility());
        assertEquals(Set.of("u3"), call.ringTimers.keySet());

        // Cat never answers: at 30 s her tile goes and the call goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(waitUntil(() -> call.gridView.getChildCount() == 2));
        assertFalse(call.isFinishing());

        // Bob hangs up: ann is alone and leaves the room.
        bob.client.leave(bob.room);
        // With Bob gone, u1 is alone, so the screen finishes and the room ends up empty.
        assertTrue(waitUntil(call::isFinishing));
        assertTrue(waitUntil(() -> signal.members(bob.room).isEmpty()));
    }

    @Test
    public void groupInvitationUnansweredFor30SecondsIsRefused() throws Exception {
        Peer bob = new Peer("u2");
        startWebRtcApp();
        // Waits until u1 is online on the signalling, so the invitation can reach the app.
        assertTrue(waitUntil(() -> signal.isOnline("u1")));
        bob.client.invite(List.of("u1"), 1, true, IGNORED);
        MultiCallActivity call = Robolectric.buildActivity(MultiCallActivity.class, next()).setup().get();
        // MultiCallActivity starts the answer screen for a result; the test builds that screen
        // from the same intent.
        Intent ask = shadowOf(call).getNextStartedActivityForResult().intent;
        MultiCallWaitingAnswerActivity waiting = Robolectric.buildActivity(MultiCallWaitingAnswerActivity.class, ask)
                .setup().get();
        assertEquals("Bob", ((TextView) waiting.findViewById(R.id.nameTv)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(waiting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(waiting).getResultCode());
        // Robolectric does not pass the result back by itself, so the test hands over
        // RESULT_CANCELED; the call screen then leaves the room, and Bob sees it.
        shadowOf(call).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(waitUntil(() -> bob.events.contains("left u1")));
        assertTrue(call.isFinishing());
    }

    @Test
    public void groupInvitationLeftWithBackStopsTheRing() throws Exception {
        Peer bob = new Peer("u2");
        startWebRtcApp();
        assertTrue(waitUntil(() -> signal.isOnline("u1")));
        bob.client.invite(List.of("u1"), 1, true, IGNORED);
        MultiCallActivity call = Robolectric.buildActivity(MultiCallActivity.class, next()).setup().get();
        Intent ask = shadowOf(call).getNextStartedActivityForResult().intent;
        MultiCallWaitingAnswerActivity waiting = Robolectric.buildActivity(MultiCallWaitingAnswerActivity.class, ask)
                .setup().get();
        // The ringtone player exists while the answer screen waits, and pressing back releases it
        // to null.
        assertNotNull(PlayerHolder.player.mediaPlayer);

        waiting.onBackPressed();
        assertTrue(waiting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(waiting).getResultCode());
        assertNull(PlayerHolder.player.mediaPlayer);
    }
}
