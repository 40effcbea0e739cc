/*
 * The launcher, login and profile screens run here against an in-process AppServer whose
 * user/login route is wrapped to count requests. Two accounts decide where a successful login
 * leads. ann has a full profile and goes home, while cat has an empty name and is sent to profile
 * completion. Each screen is built from the Intent the previous activity started, read with
 * waitForNextActivity, so a test follows the route the program itself takes. The account store is
 * cleared before each test, which is why an empty uid means signed out.
 */
package com.sylavio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chat.base.config.AccountConfig;
import com.chat.login.ui.PerfectUserInfoActivity;
import com.chat.login.ui.WKLoginActivity;
import com.chat.uikit.TabActivity;
import com.xinbida.wukongim.WKIM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.connection.EnterpriseCodeManager;
import app.meeting.SignalHolder;
import stubs.AppServer;
import wkrtc.api.SignalServer;

/** Sign-in from the program's start, its form rules, profile completion and the way back after a 401. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {
    private AppServer server;
    /**
     * Counts user/login requests that reach the server, so a test can prove that form checks stop
     * a submit before any request.
     */
    private final AtomicInteger logins = new AtomicInteger();

    @Before
    public void startAppServer() throws Exception {
        server = new AppServer(0);
        server.accounts.add("ann", "ann-pass", "u1", "Ann", "13800000001");
        server.accounts.add("cat", "cat-pass", "u3", "", "");
        // A one-element array lets the lambda read the handler that route returns, which is
        // assigned only after the lambda exists. The wrapper counts the call and passes it on to
        // that handler.
        AppServer.Handler[] login = new AppServer.Handler[1];
        login[0] = server.route("POST", "user/login", call -> {
            logins.incrementAndGet();
            return login[0].handle(call);
        });
        serveTableFor(server);
        // Clears any stored account, so each test starts signed out.
        AccountConfig.getInstance().clearAccount();
    }

    @After
    public void stopAppServer() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher's route for a bound code and no account. */
    private WKLoginActivity loginScreen() throws Exception {
        EnterpriseCodeManager.INSTANCE.saveEnterpriseCode("100200");
        // The Intent the launcher starts is used as-is to build the login screen.
        return open(WKLoginActivity.class, waitForNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    private static void submit(WKLoginActivity screen, String account, String password) {
        // Fills both fields and clicks login; validation and any request start from the click.
        screen.<TextView>findViewById(R.id.accountInput).setText(account);
        screen.<TextView>findViewById(R.id.passwordInput).setText(password);
        screen.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void codeThenLoginReachesHomeWithTheAccountStoredAndImConnected() throws Exception {
        // No code is bound yet, so the launcher's first route is the enterprise-code page.
        Intent next = waitForNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        EnterpriseCodeActivity code = open(EnterpriseCodeActivity.class, next);
        code.<TextView>findViewById(R.id.codeInput).setText("100200");
        code.findViewById(R.id.connectButton).performClick();
        EnterpriseConnectingActivity connecting = open(EnterpriseConnectingActivity.class, waitForNextActivity(code));
        // Advances the main looper's clock by 4.8 seconds so delayed work the connecting screen
        // posted within that time runs. Its next started activity is then read at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        WKLoginActivity login = open(WKLoginActivity.class, shadowOf(connecting).getNextStartedActivity());

        submit(login, "ann", "ann-pass");
        Intent home = waitForNextActivity(login);
        // A complete profile leads straight to the tab home.
        assertEquals(TabActivity.class.getName(), home.getComponent().getClassName());
        AccountConfig account = AccountConfig.getInstance();
        assertEquals("u1", account.getUid());
        assertEquals("Ann", account.getUserName());
        assertEquals("ann", account.getUserInfo().username);
        assertEquals("13800000001", account.getUserInfo().phone);
        // The server address stored for the account must be the IM address this AppServer reports.
        assertEquals(server.imAddress(), account.getServerAddress());
        // All three credentials must be non-empty after the login.
        assertFalse(account.getToken().isEmpty() || account.getImToken().isEmpty() || account.getSessionKey().isEmpty());

        AtomicInteger connected = new AtomicInteger();
        // Counts only status-1 callbacks, under a named listener key.
        WKIM.getInstance().getConnectionManager().addOnConnectionStatusListener("login_test",
                (status, reason) -> { if (status == 1) connected.incrementAndGet(); });
        // Disconnecting first means the count covers only the connection that opening TabActivity
        // makes, and the check below expects exactly one.
        WKIM.getInstance().getConnectionManager().disconnect(false);
        TabActivity tab = open(TabActivity.class, home);
        assertTrue(waitUntil(() -> connected.get() == 1));

        // The mine page's customer-service entry reaches the customer-service module.
        ArrayList<View> entry = new ArrayList<>();
        // Finds the entry by its visible label; get(0) throws if the label is not on screen.
        tab.getWindow().getDecorView().findViewsWithText(entry, "联系客服", View.FIND_VIEWS_WITH_TEXT);
        entry.get(0).performClick();
        // The toast appears asynchronously, so the check polls until the latest toast carries that
        // text.
        assertTrue(waitUntil(() -> "客服暂不可用".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void formRulesAndProfileCompletion() throws Exception {
        WKLoginActivity login = loginScreen();
        // An empty password is reported even though the account is filled.
        submit(login, "ann", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // An account made only of a space is rejected, so the account is trimmed before the empty
        // check.
        submit(login, " ", "ann-pass");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // Neither rejected submit produced a login request.
        assertEquals(0, logins.get());

        // A wrong password must leave the user on this screen with no activity started and no
        // account stored.
        submit(login, "ann", "wrong");
        assertTrue(waitUntil(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", AccountConfig.getInstance().getUid());

        // A user with no name names themself first; an empty name is refused.
        submit(login, "cat", "cat-pass");
        Intent next = waitForNextActivity(login);
        assertEquals(PerfectUserInfoActivity.class.getName(), next.getComponent().getClassName());
        PerfectUserInfoActivity profile = open(PerfectUserInfoActivity.class, next);
        profile.findViewById(R.id.saveButton).performClick();
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed, giving "Cat" both in the local account and on the
        // server.
        profile.<TextView>findViewById(R.id.nameInput).setText(" Cat ");
        profile.findViewById(R.id.saveButton).performClick();
        assertEquals(TabActivity.class.getName(), waitForNextActivity(profile).getComponent().getClassName());
        assertEquals("Cat", AccountConfig.getInstance().getUserName());
        assertEquals("Cat", server.accounts.byUid("u3").name);
    }

    @Test
    public void expiredSessionEndsOnTheLoginScreen() throws Exception {
        // Calls go over WebRTC: the signed-in user's signalling is connected.
        server.rtc.provider = "coturn";
        // The signalling server's address reaches the app through a system property, which is
        // cleared at the end.
        SignalServer signal = new SignalServer(0);
        System.setProperty("wkrtc.server", signal.address());
        WKLoginActivity login = loginScreen();
        submit(login, "ann", "ann-pass");
        Intent home = waitForNextActivity(login);
        // The sign-in must bring u1 online on the signalling server before the session is revoked.
        assertTrue(waitUntil(() -> signal.isOnline("u1")));
        // Removing the token server-side makes the next authenticated request answer 401.
        server.removeSession(AccountConfig.getInstance().getToken());
        // The home asks the server for the moments badge: the 401 logs the account out.
        open(TabActivity.class, home);
        assertTrue(waitUntil(() -> AccountConfig.getInstance().getUid().isEmpty()));
        // The login screen is read from the application's started activities, not from any one
        // activity's.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WKLoginActivity.class.getName(), shown.getComponent().getClassName());
        // The login Intent must carry FLAG_ACTIVITY_CLEAR_TASK, tested as a bit in the flags.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The logout reached the call route: the old user's signalling is gone.
        assertTrue(waitUntil(() -> !signal.isOnline("u1")));
        // The logout must also leave SignalHolder with no signalling connection.
        assertNull(SignalHolder.signal.getSignaling());
        signal.stop();
        System.clearProperty("wkrtc.server");
    }
}
