/*
 * Lists moment notifications with pull-to-refresh and load-more paging, and opens the related post
 * on tap. Only one request runs at a time, guarded by loading. A refresh asked for through
 * onRefresh while a request runs is queued in refreshPending and started when applyNotifications
 * finishes. Paging uses the server's next_before_id as a cursor, where 0 means no more pages.
 * After a successful refresh, everything up to the newest item is marked read and the unread count
 * is fetched again.
 */
package com.chat.uikit.moments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.view.ClassicsFooter;
import com.chat.uikit.view.ClassicsHeader;

import app.ui.binding.RecyclerRefreshBinding;

import app.resources.ResourceIds;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MomentNotificationsActivity extends WKBaseActivity<RecyclerRefreshBinding> implements MomentsBadgeManager.BadgeListener {
    private NotificationAdapter adapter;
    /**
     * Cursor for the next page; 0 means none are left. A refresh ignores it and asks with 0.
     */
    private long nextBeforeId;
    private boolean loading;
    private boolean refreshPending;

    @Override
    protected RecyclerRefreshBinding getViewBinding() {
        return RecyclerRefreshBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        adapter = new NotificationAdapter(this::openPost);
        wkVBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        wkVBinding.recyclerView.setAdapter(adapter);
        wkVBinding.refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        wkVBinding.refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        MomentsBadgeManager.getInstance().registerListener("moment_notifications_activity", this);
    }

    @Override
    protected void initListener() {
        wkVBinding.refreshLayout.setOnRefreshListener(this::onRefresh);
        wkVBinding.refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    @Override
    protected void initData() {
        loadNotifications(true);
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        tvTitle.setText(ResourceIds.momentNotificationsTitle);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (!enabled) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        if (isFinishing()) {
            return;
        }
        // A refresh asked for during a load runs once that load has finished.
        if (loading) {
            refreshPending = true;
        } else {
            loadNotifications(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MomentsBadgeManager.getInstance().setForeground(true);
    }

    @Override
    protected void onPause() {
        MomentsBadgeManager.getInstance().setForeground(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MomentsBadgeManager.getInstance().unregisterListener("moment_notifications_activity");
        super.onDestroy();
    }

    /**
     * The refresh layout's own pull calls this, not the queuing onRefresh(). If a load is already
     * running, loadNotifications drops the call.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        loadNotifications(true);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadNotifications(false);
    }

    private void openPost(MomentsData.Notification item) {
        Intent intent = new Intent(this, MomentDetailActivity.class);
        intent.putExtra("post_id", item.post_id);
        intent.putExtra("comment_id", item.comment_id);
        startActivity(intent);
    }

    private void loadNotifications(boolean refresh) {
        if (loading) {
            return;
        }
        // Example: after a page whose next_before_id was 0, load-more stops here and the footer
        // shows no more data without sending a request.
        if (!refresh && nextBeforeId == 0) {
            wkVBinding.refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        loading = true;
        // The full-screen progress bar appears only for a refresh of an empty list. Otherwise the
        // refresh header or footer shows progress.
        wkVBinding.progressBar.setVisibility(refresh && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        long beforeId = refresh ? 0 : nextBeforeId;
        MomentsRepository.getInstance().getNotifications(beforeId, (code, message, data) -> applyNotifications(refresh, code, message, data));
    }

    private void applyNotifications(boolean refresh, int code, String message, MomentsData.NotificationResponse data) {
        loading = false;
        wkVBinding.progressBar.setVisibility(View.GONE);
        // Both finish calls run whichever kind of load this was, so any active indicator stops.
        wkVBinding.refreshLayout.finishRefresh(code == 200);
        wkVBinding.refreshLayout.finishLoadMore(code == 200);
        if (code == 200 && data != null) {
            if (refresh) {
                adapter.replaceItems(data.list);
                // A refresh restarts paging, so the footer's no-more-data state is cleared before
                // the new cursor is checked.
                wkVBinding.refreshLayout.resetNoMoreData();
            } else {
                adapter.mergeItems(data.list);
            }
            nextBeforeId = data.next_before_id;
            if (nextBeforeId == 0) {
                wkVBinding.refreshLayout.finishLoadMoreWithNoMoreData();
            }
            // The empty view shows when nothing is listed after the replace or merge.
            wkVBinding.loadingLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            // Read marking happens only on refresh, the page fetched with cursor 0.
            if (refresh && adapter.getLatestId() > 0) {
                markRead(adapter.getLatestId());
            }
        } else {
            MomentsBadgeManager.getInstance().handleError(message);
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
        // The queued refresh runs only after loading has been cleared above; otherwise
        // loadNotifications would return at once.
        if (refreshPending) {
            refreshPending = false;
            loadNotifications(true);
        }
    }

    private void markRead(long upTo) {
        // The unread count is fetched again only when marking succeeds. A failed mark changes
        // nothing.
        MomentsRepository.getInstance().markNotificationsRead2(upTo, (code, message, data) -> {
            if (code == 200) {
                MomentsBadgeManager.getInstance().fetchUnread();
            }
        });
    }
}
