/*
 * Exercises the enterprise-code flow against the config table the base class serves. A known code
 * is trimmed and stored, and it sets the API base URL. The connecting screen then hands off to
 * login on a timed sequence. An unknown code stays on the entry screen with its message. The
 * connecting screen fails without stored config and succeeds on retry once config is saved. The
 * last test pins the parser's rules for JSON tables and plain text.
 */
package com.sylavio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chat.base.config.ApiConfig;
import com.chat.login.ui.WKLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.connection.EnterpriseCodeManager;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseCodeTest extends AppTestSupport {

    /**
     * Types the code and taps connect, then returns at once without waiting, so each test chooses
     * how to wait for the result.
     */
    private EnterpriseCodeActivity submit(String code) {
        EnterpriseCodeActivity activity = Robolectric.buildActivity(EnterpriseCodeActivity.class).setup().get();
        activity.<TextView>findViewById(R.id.codeInput).setText(code);
        activity.<TextView>findViewById(R.id.connectButton).performClick();
        return activity;
    }

    @Test
    public void validCodeIsStoredThenConnectingScreenOpensLogin() throws Exception {
        // The surrounding spaces must be trimmed, since the stored code is checked as plain
        // 100200.
        EnterpriseCodeActivity activity = submit(" 100200 ");
        Intent next = waitForNextActivity(activity);
        assertEquals(EnterpriseConnectingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100200", EnterpriseCodeManager.INSTANCE.getCode());
        assertEquals("https://127.0.0.1:18080/", ApiConfig.baseUrl);

        EnterpriseConnectingActivity connecting =
                Robolectric.buildActivity(EnterpriseConnectingActivity.class, next).setup().get();
        assertEquals("进行中", connecting.<TextView>findViewById(R.id.verifyStatusText).getText().toString());
        // At 3.3 s of looper time the config step shows done but login has not started. After 1.5
        // s more, 4.8 s in all, login is started. The hand-off therefore falls between those two
        // times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        assertEquals("已完成", connecting.<TextView>findViewById(R.id.configStatusText).getText().toString());
        assertNull(shadowOf(connecting).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(WKLoginActivity.class.getName(),
                shadowOf(connecting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCodeStaysWithItsMessage() throws Exception {
        EnterpriseCodeActivity activity = submit("123");
        // Code 123 is not in the table, so the tip text must show the missing-code message.
        assertTrue(waitUntil(() -> activity.<TextView>findViewById(R.id.tipText).getText().toString().equals("企业码不存在")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(EnterpriseCodeManager.INSTANCE.isBound());
        // The connect button is back to its idle label after the failure.
        assertEquals("连接服务器", activity.<TextView>findViewById(R.id.connectButton).getText().toString());
    }

    @Test
    public void connectingWithoutStoredConfigFailsAndRetryWorksOnceStored() {
        ActivityController<EnterpriseConnectingActivity> controller =
                Robolectric.buildActivity(EnterpriseConnectingActivity.class).setup();
        EnterpriseConnectingActivity activity = controller.get();
        // Nothing is saved in this test and setup clears the enterprise code, so verification
        // fails at once and the retry button shows.
        assertEquals("失败", activity.<TextView>findViewById(R.id.verifyStatusText).getText().toString());
        assertEquals(View.VISIBLE, activity.<TextView>findViewById(R.id.retryButton).getVisibility());

        ServerConfigManager.INSTANCE.saveConfig(sp(), new ServerConfigManager.Config("10.0.0.5:8080", "turn:x", "u", "p"));
        activity.<TextView>findViewById(R.id.retryButton).performClick();
        assertEquals(View.GONE, activity.<TextView>findViewById(R.id.retryButton).getVisibility());
        // A retry after saving builds the base URL from the saved address, just as for a served
        // table.
        assertEquals("https://10.0.0.5:8080/", ApiConfig.baseUrl);
    }

    @Test
    public void configTextParsingRules() {
        ServerConfigManager m = ServerConfigManager.INSTANCE;
        // JSON table: entries with an invalid server address are dropped, "url" stands in for
        // TURN_ADDRESS, and the skip flag is read from the root.
        ServerConfigManager.ConfigTable table = m.parseConfigText("{\"A\":{\"SERVER_IP\":\"ftp://x\"},"
                + "\"B\":{\"SERVER_IP\":\"h:81\",\"url\":\"turn:t\"},\"HUAWEI_REVIEW_CAN_SKIP_ENTERPRISE_CODE\":true}");
        assertNull(table.getConfig("A"));
        // Looking up "B " with a trailing space still finds B, so lookups trim the code. The "url"
        // key fills the TURN address.
        assertEquals("turn:t", table.getConfig("B ").getTurnAddress());
        assertTrue(table.getCanSkipEnterpriseCode());
        // Having only a server address and a TURN address is not enough for hasRequiredFields.
        assertFalse(table.getConfig("B").hasRequiredFields());
        // Plain text becomes the one entry of the default code.
        ServerConfigManager.ConfigTable text = m.parseConfigText("SERVER_IP: http://h:90/\nTURN_ADDRESS: turn:a\nnoise");
        // Key and value lines become the entry for code 888888, and the noise line is ignored. The
        // server value is kept exactly as written, scheme and slash included.
        assertEquals("http://h:90/", text.getConfig("888888").getServerIp());
        assertFalse(text.getCanSkipEnterpriseCode());
        // Nothing usable gives no table, so callers fall back to the cache.
        assertNull(m.parseConfigText("{\"A\":{\"SERVER_IP\":\"\"}}"));
        assertNull(m.parseConfigText("TURN_ADDRESS: turn:a"));
        assertNull(m.parseConfigText("{broken"));
        assertNull(m.parseConfigText("  "));
    }
}
