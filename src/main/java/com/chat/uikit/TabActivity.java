/*
 * Builds the home layout in code and ties it to two session-scoped helpers. onCreate takes a new
 * session id, starts HomePageLoadMonitor and HomeDataRecovery for it and registers a reload
 * callback for each page with the recovery. Each page load probes its local data, fills its list,
 * reports the result to the monitor and asks the recovery for a restore on a read error. If the
 * database is not ready at creation, a restore is scheduled instead of loading. onDestroy removes
 * the badge and banner listeners and ends both sessions.
 */
package com.chat.uikit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.uikit.fragment.DiscoverFragment;
import com.chat.uikit.moments.MomentNotificationsActivity;
import com.chat.uikit.moments.MomentProfileActivity;
import com.chat.uikit.moments.MomentsBadgeManager;
import com.chat.uikit.setting.EngineeringModeActivity;
import com.chat.base.config.ApiConfig;
import com.chat.base.config.AccountConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.endpoint.entity.ChatViewParams;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKUIConversationMsg;

import app.message.recovery.PendingMessageRecovery;
import event.EventBus;
import app.resources.HomeDataRecovery;
import app.resources.HomePageLoadMonitor;

/**
 * Home screen: the message page lists the conversations and the contacts page the followed users
 * (a tap opens the chat); its session watches whether the message, contacts and mine pages find
 * local data, shows the connection banner, connects the IM and resends failed messages once
 * connected.
 */
public class TabActivity extends AppCompatActivity {
    /**
     * These page keys name the pages to the recovery and the monitor and are matched by loadPage;
     * a string that matches neither of the first two takes the mine-page branch.
     */
    private static final String[] PAGES = {"消息", "通讯录", "我的"};
    /**
     * The static counter spans all instances, so each TabActivity created in the process gets a
     * new, increasing session id starting at 1.
     */
    private static int lastSessionId;
    private int sessionId;
    private TextView banner;
    /**
     * Held in a field so that the same listener object can be removed in onDestroy.
     */
    private final IMConnectionStatusCenter.ConnectionStatusListener bannerListener = this::showBanner;
    private TextView momentsNotice;
    /** The message page: the IM database's conversations, latest first. */
    private final BaseQuickAdapter<WKUIConversationMsg, BaseViewHolder> conversations =
            new BaseQuickAdapter<WKUIConversationMsg, BaseViewHolder>(android.R.layout.simple_list_item_2) {
                @Override
                protected void convert(BaseViewHolder holder, WKUIConversationMsg item) {
                    // The last message, or its content, may be absent; the second line is then
                    // empty.
                    WKMsg last = item.getWkMsg();
                    holder.setText(android.R.id.text1, displayName(item.getWkChannel()));
                    holder.setText(android.R.id.text2, last == null || last.baseContentMsgModel == null
                            ? "" : last.baseContentMsgModel.getDisplayContent());
                }
            };
    /** The contacts page: the followed users. */
    private final BaseQuickAdapter<WKChannel, BaseViewHolder> contacts =
            new BaseQuickAdapter<WKChannel, BaseViewHolder>(android.R.layout.simple_list_item_2) {
                @Override
                protected void convert(BaseViewHolder holder, WKChannel item) {
                    holder.setText(android.R.id.text1, displayName(item));
                    holder.setGone(android.R.id.text2, true);
                }
            };
    /**
     * Null until the discover tab is first tapped, and set only once.
     */
    private DiscoverFragment discover;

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
        // The mine page's customer-service entry: the customer-service module opens its chat.
        TextView customerService = new TextView(this);
        customerService.setText("联系客服");
        customerService.setOnClickListener(v -> EventBus.getInstance().post("show_customer_service", this));
        layout.addView(banner);
        layout.addView(title);
        addPageList(layout, "消息", conversations);
        addPageList(layout, "通讯录", contacts);
        layout.addView(customerService);
        addMomentsAndDiscover(layout);
        setContentView(layout);

        // The id must exist before the pages register and before any loadPage, since both report
        // under it.
        sessionId = ++lastSessionId;
        HomePageLoadMonitor.startSession(sessionId);
        HomeDataRecovery.startSession(sessionId);
        for (String page : PAGES) {
            // Each page's reload ignores the restore reason and reruns loadPage for that page.
            HomeDataRecovery.registerPage(sessionId, page, reason -> loadPage(page));
        }
        IMConnectionStatusCenter.getInstance().addListener(bannerListener);
        // Registered under a fixed key; only status 1 starts pending-message recovery, and other
        // statuses are ignored here.
        WKIM.getInstance().getConnectionManager().addOnConnectionStatusListener("uikit_tab_activity",
                (status, reason) -> {
                    if (status == 1) PendingMessageRecovery.start("connected");
                });
        // When no database is open, or the open one is not the logged-in account's, the pages are
        // not loaded and a restore is scheduled for this session.
        if (ChatUiKit.getInstance().isDatabaseReady()) {
            for (String page : PAGES) loadPage(page);
        } else {
            HomeDataRecovery.scheduleRestore(sessionId, "首页创建时本地数据库未就绪");
        }
        // The connection is requested whether or not local data loaded.
        WKIM.getInstance().getConnectionManager().connection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeDataRecovery.onResumeHome(sessionId);
        // Back from a chat: its last message shows in the list.
        if (ChatUiKit.getInstance().isDatabaseReady()) {
            // On resume only the conversation list is refreshed, and only when the database
            // matches the account; contacts and the mine page are not reloaded here.
            conversations.setList(WKIM.getInstance().getConversationManager().getAll());
        }
        MomentsBadgeManager.getInstance().fetchUnread();
    }

    /** The discover page goes back in its own history first. */
    @Override
    public void onBackPressed() {
        // Back is consumed only when the discover page is shown and handles it; otherwise the
        // default back runs.
        if (discover != null && discover.isVisible() && discover.handleBack()) return;
        super.onBackPressed();
    }

    /**
     * Entries of moments (the user's own feed, and its notifications with the unread count) and
     * the discover tab, the app server's discover page.
     */
    private void addMomentsAndDiscover(LinearLayout layout) {
        TextView moments = new TextView(this);
        moments.setText("朋友圈");
        moments.setOnClickListener(v -> startActivity(new Intent(this, MomentProfileActivity.class)));
        momentsNotice = new TextView(this);
        momentsNotice.setVisibility(View.GONE);
        momentsNotice.setOnClickListener(v -> startActivity(new Intent(this, MomentNotificationsActivity.class)));
        TextView discoverTab = new TextView(this);
        discoverTab.setText("发现");
        android.widget.FrameLayout page = new android.widget.FrameLayout(this);
        page.setId(View.generateViewId());
        discoverTab.setOnClickListener(v -> {
            // The fragment is created and added once; later taps do nothing.
            if (discover != null) return;
            // The path is appended with no separator, so a base of api/ gives api/discover.
            discover = DiscoverFragment.newInstance(ApiConfig.baseUrl + "discover");
            getSupportFragmentManager().beginTransaction().add(page.getId(), discover).commit();
        });
        layout.addView(moments);
        layout.addView(momentsNotice);
        layout.addView(discoverTab);
        // Height 0 with weight 1 gives the fragment container all the space the other children
        // leave.
        layout.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // Registered under the same key that onDestroy unregisters.
        MomentsBadgeManager.getInstance().registerListener("uikit_tab_activity", new MomentsBadgeManager.BadgeListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
                moments.setVisibility(enabled ? View.VISIBLE : View.GONE);
                // Turning moments off also hides the notice, whatever the unread count.
                if (!enabled) momentsNotice.setVisibility(View.GONE);
            }

            @Override
            public void onUnreadChanged(int count) {
                momentsNotice.setText("朋友圈消息 " + count);
                // A count of 3 shows the notice with 3; 0 or less hides it.
                momentsNotice.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: listeners removed and both sessions ended for this id.
        MomentsBadgeManager.getInstance().unregisterListener("uikit_tab_activity");
        IMConnectionStatusCenter.getInstance().removeListener(bannerListener);
        HomeDataRecovery.endSession(sessionId);
        HomePageLoadMonitor.endSession(sessionId);
        super.onDestroy();
    }

    /** A page's title and its list; a tap opens that channel's chat. */
    private void addPageList(LinearLayout layout, String page, BaseQuickAdapter<?, ?> adapter) {
        TextView label = new TextView(this);
        label.setText(page);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // One listener serves both adapters: a contacts row is a WKChannel, and a message row is a
        // WKUIConversationMsg whose channel is used.
        adapter.setOnItemClickListener((a, view, position) -> {
            Object row = a.getData().get(position);
            WKChannel channel = row instanceof WKChannel ? (WKChannel) row : ((WKUIConversationMsg) row).getWkChannel();
            EventBus.getInstance().invoke("chat_show_chat_view",
                    new ChatViewParams(this, channel.channelID, channel.channelType, 0, false));
        });
        layout.addView(label);
        layout.addView(list);
    }

    private static String displayName(WKChannel channel) {
        // The remark wins, then the name, and the channel id is the last fallback; with no remark
        // and the name Team, the row shows Team.
        if (!TextUtils.isEmpty(channel.channelRemark)) return channel.channelRemark;
        return TextUtils.isEmpty(channel.channelName) ? channel.channelID : channel.channelName;
    }

    /** Messages and contacts come from the IM database, the mine page from the account. */
    private void loadPage(String page) {
        LocalHomeDataProbe.QueryState state;
        if ("消息".equals(page)) {
            state = LocalHomeDataProbe.queryConversations();
            conversations.setList(WKIM.getInstance().getConversationManager().getAll());
        } else if ("通讯录".equals(page)) {
            state = LocalHomeDataProbe.queryContacts();
            contacts.setList(WKIM.getInstance().getChannelManager().getWithFollowAndStatus((byte) 1, 1, 1));
        } else {
            // The mine page runs no query: a stored user name counts as HAS_ROWS and none as
            // EMPTY, so this page never reports ERROR.
            state = TextUtils.isEmpty(AccountConfig.getInstance().getUserInfo().name)
                    ? LocalHomeDataProbe.QueryState.EMPTY : LocalHomeDataProbe.QueryState.HAS_ROWS;
        }
        // Only ERROR schedules a restore; EMPTY is reported as not loaded but is left alone.
        if (state == LocalHomeDataProbe.QueryState.ERROR) {
            HomeDataRecovery.scheduleRestore(sessionId, page + "页面读取本地数据失败");
        }
        // Loaded means HAS_ROWS, and the detail records the state, as in 本地数据=EMPTY.
        HomePageLoadMonitor.onPageLoaded(sessionId, page,
                state == LocalHomeDataProbe.QueryState.HAS_ROWS, "本地数据=" + state);
    }

    private void showBanner(IMConnectionStatusCenter.BannerState state) {
        String text;
        // RESTORED shows a message too; any other state leaves the text empty, which hides the
        // banner.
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
