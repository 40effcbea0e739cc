/*
 * The launcher MainActivity chooses its route from values in sp(): the agreement flag, the bound
 * enterprise code, the stored account fields and a cached raw config table. Each test writes those
 * values, builds a fresh MainActivity with setup(), then reads the Intent it starts through
 * waitForNextActivity, or checks that it starts none. The config table is downloaded from
 * configServer. Stopping that server exercises the fallback to the cached table and the toast
 * shown when no cache exists.
 */
package com.sylavio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.chat.base.config.ApiConfig;
import com.chat.login.ui.PerfectUserInfoActivity;
import com.chat.login.ui.WKLoginActivity;
import com.chat.rtc.trtc.TrtcConfigManager;
import com.chat.uikit.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.connection.EnterpriseCodeManager;
import event.EventBus;
import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {
    @Test
    public void agreeingLoadsConfigAndOpensEnterpriseCodePage() throws Exception {
        // With the flag true, the launcher shows the agreement dialog before routing anywhere.
        sp().putBoolean("show_agreement_dialog", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is an androidx AlertDialog; the button constants it takes are the framework's
        // DialogInterface values.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = waitForNextActivity(activity);
        assertEquals(EnterpriseCodeActivity.class.getName(), next.getComponent().getClassName());
        // Agreeing clears the flag, so the dialog is not shown on the next launch.
        assertFalse(sp().getBoolean("show_agreement_dialog"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeingFinishes() throws Exception {
        sp().putBoolean("show_agreement_dialog", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(waitUntil(activity::isFinishing));
        // Declining finishes the launcher but leaves the flag set, so the dialog appears again
        // next time.
        assertTrue(sp().getBoolean("show_agreement_dialog"));
    }

    /**
     * Writes the code and account fields straight into preferences. Each call overwrites the last,
     * so one test can check several account states in turn.
     */
    private void bindCode(String code, String uid, String token, String imToken, String name) {
        sp().putString("chaoxun_enterprise_code", code);
        sp().putString("wk_uid", uid);
        sp().putString("wk_token", token);
        sp().putString("wk_im_token", imToken);
        sp().putString("wk_user_name", name);
    }

    private String routeOf() throws Exception {
        // Every call builds a new launcher, so each route reflects the preferences at that moment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return waitForNextActivity(activity).getComponent().getClassName();
    }

    @Test
    public void boundCodeAppliesConfigAndRoutesByAccountState() throws Exception {
        bindCode("100200", "u1", "t", "im", "Ann");
        assertEquals(TabActivity.class.getName(), routeOf());
        // Applying the downloaded table for code 100200 sets the API base URL.
        assertEquals("https://127.0.0.1:18080/", ApiConfig.baseUrl);

        // An empty user name with valid tokens leads to profile completion.
        bindCode("100200", "u1", "t", "im", "");
        assertEquals(PerfectUserInfoActivity.class.getName(), routeOf());

        // Empty tokens mean no session, so the route is the login screen.
        bindCode("100200", "u1", "", "", "");
        assertEquals(WKLoginActivity.class.getName(), routeOf());
    }

    @Test
    public void signedInLaunchCachesTheCallCredential() throws Exception {
        AppServer server = new AppServer(0);
        server.addSession("t1", "u1");
        serveTableFor(server);
        signIn();
        assertEquals(TabActivity.class.getName(), routeOf());
        // The rtc/config answer goes through the call layer (is a call active?) into the route's cache.
        assertTrue(waitUntil(() -> "tencent_trtc".equals(TrtcConfigManager.INSTANCE.getCached().provider)));
        // Exactly one call-config request reaches the server for the launch.
        assertEquals(1, server.rtc.configRequests.get());
        // Sends the logout event before the server stops.
        EventBus.getInstance().invoke("wk_logout", null);
        server.stop();
    }

    @Test
    public void failedDownloadFallsBackToCachedTable() throws Exception {
        // TABLE is stored as the raw cached config, which the launcher uses when the download
        // fails.
        sp().putString("enterprise_config_raw", TABLE);
        configServer.stop();
        bindCode("100200", "u1", "t", "im", "Ann");
        assertEquals(TabActivity.class.getName(), routeOf());
    }

    @Test
    public void failedDownloadWithoutCacheStaysWithToast() throws Exception {
        configServer.stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for any toast to appear, then checks its text.
        assertTrue(waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("配置获取失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // With no table, the launcher starts no activity and stays open.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void codeMissingFromTableIsClearedAndAsksAgain() throws Exception {
        // An empty wk_uid means no stored account, so only the code decides the route.
        sp().putString("chaoxun_enterprise_code", "999999");
        sp().putString("wk_uid", "");
        EnterpriseCodeManager.INSTANCE.saveEnterpriseCode("999999");
        assertEquals(EnterpriseCodeActivity.class.getName(), routeOf());
        // A code missing from the table is unbound and its stored value is emptied, as well as
        // sending the user back to the code page.
        assertFalse(EnterpriseCodeManager.INSTANCE.isBound());
        assertEquals("", sp().getString("chaoxun_enterprise_code"));
        assertEquals("企业码配置已失效，请重新输入", ShadowToast.getTextOfLatestToast());
    }
}
