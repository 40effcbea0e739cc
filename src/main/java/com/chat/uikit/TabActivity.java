package com.chat.uikit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.chat.uikit.setting.EngineeringModeActivity;
import com.chat.base.config.AccountConfig;
import com.xinbida.wukongim.WKIM;

import app.message.recovery.PendingMessageRecovery;
import app.resources.HomeDataRecovery;
import app.resources.HomePageLoadMonitor;

/**
 * Home screen: its session watches whether the message, contacts and mine pages find local data,
 * shows the connection banner, connects the IM and resends failed messages once connected.
 */
public class TabActivity extends AppCompatActivity {
    private static final String[] PAGES = {"消息", "通讯录", "我的"};
    private static int lastSessionId;
    private int sessionId;
    private TextView banner;
    private final IMConnectionStatusCenter.ConnectionStatusListener bannerListener = this::showBanner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        banner = new TextView(this);
        TextView title = new TextView(this);
        title.setText("首页");
        // A long press on the title opens the engineering mode (logs, RTC debug, diagnostics upload).
        title.setOnLongClickListener(v -> {
            startActivity(new Intent(this, EngineeringModeActivity.class));
            return true;
        });
        layout.addView(banner);
        layout.addView(title);
        setContentView(layout);

        sessionId = ++lastSessionId;
        HomePageLoadMonitor.startSession(sessionId);
        HomeDataRecovery.startSession(sessionId);
        for (String page : PAGES) {
            HomeDataRecovery.registerPage(sessionId, page, reason -> loadPage(page));
        }
        IMConnectionStatusCenter.getInstance().addListener(bannerListener);
        WKIM.getInstance().getConnectionManager().addOnConnectionStatusListener("uikit_tab_activity",
                (status, reason) -> {
                    if (status == 1) PendingMessageRecovery.start("connected");
                });
        if (ChatUiKit.getInstance().isDatabaseReady()) {
            for (String page : PAGES) loadPage(page);
        } else {
            HomeDataRecovery.scheduleRestore(sessionId, "首页创建时本地数据库未就绪");
        }
        WKIM.getInstance().getConnectionManager().connection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeDataRecovery.onResumeHome(sessionId);
    }

    @Override
    protected void onDestroy() {
        IMConnectionStatusCenter.getInstance().removeListener(bannerListener);
        HomeDataRecovery.endSession(sessionId);
        HomePageLoadMonitor.endSession(sessionId);
        super.onDestroy();
    }

    /** Messages and contacts come from the IM database, the mine page from the account. */
    private void loadPage(String page) {
        LocalHomeDataProbe.QueryState state;
        if ("消息".equals(page)) {
            state = LocalHomeDataProbe.queryConversations();
        } else if ("通讯录".equals(page)) {
            state = LocalHomeDataProbe.queryContacts();
        } else {
            state = TextUtils.isEmpty(AccountConfig.getInstance().getUserInfo().name)
                    ? LocalHomeDataProbe.QueryState.EMPTY : LocalHomeDataProbe.QueryState.HAS_ROWS;
        }
        if (state == LocalHomeDataProbe.QueryState.ERROR) {
            HomeDataRecovery.scheduleRestore(sessionId, page + "页面读取本地数据失败");
        }
        HomePageLoadMonitor.onPageLoaded(sessionId, page,
                state == LocalHomeDataProbe.QueryState.HAS_ROWS, "本地数据=" + state);
    }

    private void showBanner(IMConnectionStatusCenter.BannerState state) {
        String text;
        switch (state) {
            case OFFLINE:
                text = "网络不可用";
                break;
            case LIMITED:
                text = "网络连接受限";
                break;
            case CONNECTING:
                text = "正在连接服务器";
                break;
            case RESTORED:
                text = "网络已恢复";
                break;
            default:
                text = "";
        }
        banner.setText(text);
        banner.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
