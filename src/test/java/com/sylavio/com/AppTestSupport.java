package com.sylavio.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.uikit.TabActivity;
import com.chat.uikit.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.connection.EnterpriseCodeManager;
import event.EventBus;
import stubs.AppServer;
import stubs.ConfigServer;

/** Starts the config stand-in for each test and waits for the app's background work. */
public abstract class AppTestSupport {
    protected static final String TABLE = "{\"100200\":{\"SERVER_IP\":\"127.0.0.1:18080\","
            + "\"TURN_ADDRESS\":\"turn:127.0.0.1\",\"TURN_USERNAME\":\"u\",\"TURN_CREDENTIAL\":\"p\"}}";
    protected ConfigServer configServer;

    @Before
    public void startConfigServer() throws Exception {
        configServer = new ConfigServer(TABLE, 0);
        System.setProperty("app.config.url", configServer.url());
        EnterpriseCodeManager.INSTANCE.clear();
        // The call route forgets an earlier test's account (and a request its looper never answered).
        EventBus.getInstance().invoke("wk_logout", null);
        sp().putBoolean("show_agreement_dialog", false);
    }

    @After
    public void stopConfigServer() {
        configServer.stop();
        System.clearProperty("app.config.url");
    }

    /** Serves the table with its SERVER_IP pointing at the given app-server stand-in. */
    protected void serveTableFor(AppServer server) throws Exception {
        configServer.stop();
        configServer = new ConfigServer(TABLE.replace("127.0.0.1:18080", server.url()), 0);
        System.setProperty("app.config.url", configServer.url());
    }

    protected static WKSharedPreferencesUtil sp() {
        return WKSharedPreferencesUtil.getInstance();
    }

    /** A signed-in account Ann (uid u1, token t1) bound to the table's enterprise code. */
    protected static void signIn() {
        sp().putString("chaoxun_enterprise_code", "100200");
        sp().putString("wk_uid", "u1");
        sp().putString("wk_token", "t1");
        sp().putString("wk_im_token", "im1");
        sp().putString("wk_user_name", "Ann");
    }

    /** Opens a chat as a user does: taps the home's row (message or contacts page) with that title. */
    public static ChatActivity openChatFromHome(Intent home, String title) throws InterruptedException {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, home).setup().get();
        ArrayList<View> rows = new ArrayList<>();
        waitUntil(() -> {
            tab.getWindow().getDecorView().findViewsWithText(rows, title, View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        ((View) rows.get(0).getParent()).performClick();
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    protected static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
