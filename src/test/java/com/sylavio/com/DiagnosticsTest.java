package com.sylavio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.uikit.TabActivity;
import com.chat.uikit.setting.EngineeringModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.network.NetworkLogger;
import event.EventBus;
import network.NetworkInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest extends AppTestSupport {
    @Test
    public void engineeringModeSwitchesChangeWhatTheAppReads() throws Exception {
        TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
        ArrayList<View> titles = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(titles, "首页", View.FIND_VIEWS_WITH_TEXT);
        titles.get(0).performLongClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EngineeringModeActivity.class.getName(), next.getComponent().getClassName());

        List<Object> overlay = new ArrayList<>();
        EventBus.getDefault().register("rtc_debug_set_overlay", value -> overlay.add(value));
        ActivityController<EngineeringModeActivity> controller =
                Robolectric.buildActivity(EngineeringModeActivity.class, next).setup();
        EngineeringModeActivity page = controller.get();
        assertEquals("暂无日志内容", ((TextView) page.findViewById(R.id.chatLabelTwo)).getText().toString());

        // The network switch decides whether the app's HTTP interceptor writes the log.
        ((CompoundButton) page.findViewById(R.id.chatSwitchThree)).performClick();
        assertTrue(NetworkLogger.isLoggingEnabled());
        new OkHttpClient.Builder().addInterceptor(new NetworkInterceptor()).build()
                .newCall(new Request.Builder().url(configServer.url()).build()).execute().close();
        controller.pause().resume();
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.chatRowOne)).getChildCount());
        assertTrue(((TextView) page.findViewById(R.id.chatLabelTwo)).getText().toString().contains("GET " + configServer.url()));

        ((CompoundButton) page.findViewById(R.id.chatSwitchOne)).performClick();
        assertEquals(List.of(true), overlay);
        ((CompoundButton) page.findViewById(R.id.chatSwitchThree)).performClick();
        assertFalse(NetworkLogger.isLoggingEnabled());
    }
}
