/*
 * Shows one user's moments profile (name, cover image, visible-days setting and a paged post feed)
 * for the uid extra, or for the signed-in account when none is given. Loading is chained:
 * loadProfile fetches the profile, and only on success does applyProfile bind it and start a fresh
 * feed page, so each refresh reloads both. Likes, comment replies and comment deletions fetch only
 * the affected post again and swap it into the adapter. When can_edit is 1, a new cover from
 * ImagePickCallback or a visible range from a bottom sheet both go through saveCover, which
 * updates the local profile on success.
 */
package com.chat.uikit.moments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountConfig;
import com.chat.base.entity.BottomSheetItem;
import com.chat.base.glide.ChooseMimeType;
import com.chat.base.utils.DialogManager;
import com.chat.uikit.view.ClassicsFooter;
import com.chat.uikit.view.ClassicsHeader;

import app.ui.binding.ConversationListBinding;

import app.resources.ResourceIds;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MomentProfileActivity extends WKBaseActivity<ConversationListBinding> implements MomentsAdapter.MomentsListener, MomentsBadgeManager.BadgeListener {
    /**
     * The tag is unique to this instance, so stacked profile pages each hold their own badge
     * registration.
     */
    private final String pageTag = "moment_profile_" + System.identityHashCode(this);
    private MomentsAdapter adapter;
    private String uid;
    /**
     * Latest profile from the server. It stays null until the first load succeeds, which keeps the
     * edit actions inert.
     */
    private MomentsData.Profile profile;
    /**
     * Feed cursor; 0 means no further pages. A refresh requests with 0.
     */
    private long nextBeforeId;
    private boolean loadingFeed;
    private boolean destroyed;

    /**
     * Package-level accessors that let ImagePickCallback reach this activity's private state and
     * methods.
     */
    static MomentsData.Profile getProfileOf(MomentProfileActivity activity) {
        return activity.profile;
    }

    static boolean isViewActive(MomentProfileActivity activity) {
        return activity.isActive();
    }

    static void saveCoverFor(MomentProfileActivity activity, String cover, int visibleDays) {
        activity.saveCover(cover, visibleDays);
    }

    @Override
    protected ConversationListBinding getViewBinding() {
        return ConversationListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {
        uid = getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(uid)) {
            // Without a uid extra, the page shows the current account's own profile.
            uid = AccountConfig.getInstance().getUid();
        }
    }

    @Override
    protected void initView() {
        adapter = new MomentsAdapter(this);
        wkVBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        wkVBinding.recyclerView.setAdapter(adapter);
        wkVBinding.avatarView.setSize(76f, 9f);
        wkVBinding.avatarView.showAvatar(uid, (byte) 1);
        wkVBinding.refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        wkVBinding.refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        MomentsBadgeManager.getInstance().registerListener(pageTag, this);
    }

    @Override
    protected void initData() {
        loadProfile();
    }

    @Override
    protected void initListener() {
        wkVBinding.refreshLayout.setOnRefreshListener(this::onRefresh);
        wkVBinding.refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        wkVBinding.titleView.setOnClickListener(this::onCoverClick);
        wkVBinding.footerLayout.setOnClickListener(this::onEditClick);
        wkVBinding.subtitleView.setOnClickListener(this::openPublish);
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        tvTitle.setText(ResourceIds.momentProfileTitle);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (!enabled) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        if (isActive()) {
            loadProfile();
        }
    }

    @Override
    public void onLikeClick(MomentsData.Post post) {
        boolean likeNow = post.liked != 1;
        int newLiked = likeNow ? 1 : 0;
        int oldLiked = post.liked;
        // Shown at once; rolled back if the request fails.
        adapter.updateLike(post.id, newLiked, true);
        MomentsRepository.getInstance().toggleLike(post.id, oldLiked == 1, (code, message, data) -> applyLikeResult(post, newLiked, oldLiked, code, message, data));
    }

    @Override
    public void onCommentClick(MomentsData.Post post, MomentsData.Comment item) {
        MomentsActions.replyComment(this, post, item, () -> reloadPostAfterComment(post));
    }

    @Override
    public void onCommentLongClick(MomentsData.Post post, MomentsData.Comment item) {
        MomentsActions.deleteComment(this, post, item, () -> reloadPostAfterReply(post));
    }

    @Override
    public void onUserClick(MomentsData.Post post) {
        // Tapping the author of a post on that author's own profile does nothing, so the same
        // profile is not stacked again.
        if (TextUtils.equals(uid, post.uid)) {
            return;
        }
        Intent intent = new Intent(this, MomentProfileActivity.class);
        intent.putExtra("uid", post.uid);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(MomentsData.Post post) {
        MomentsActions.deletePost(this, post, () -> removePost(post));
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Cleared so no feed load is left marked as running. The pending callback then returns at
        // isActive.
        loadingFeed = false;
        InputDialogHelper.dismissForActivity(this);
        MomentsBadgeManager.getInstance().unregisterListener(pageTag);
        // The popup may still be showing while a cover upload or save is pending.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
        super.onDestroy();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadProfile();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadFeed(false);
    }

    private void onCoverClick(View v) {
        pickCover();
    }

    private void onEditClick(View v) {
        showEditMenu();
    }

    private void openPublish(View v) {
        startActivity(new Intent(this, MomentPublishActivity.class));
    }

    private void loadProfile() {
        if (!isActive()) {
            return;
        }
        // Only an empty list gets the full-screen progress bar; a pull refresh uses the header
        // instead.
        wkVBinding.progressBar.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        MomentsRepository.getInstance().getProfile(uid, (code, message, data) -> applyProfile(code, message, data));
    }

    private void applyProfile(int code, String message, MomentsData.Profile data) {
        if (!isActive()) {
            return;
        }
        if (code == 200 && data != null) {
            profile = data;
            bindProfile();
            loadFeed(true);
        } else {
            // On failure the feed never loads, so the progress bar and refresh header are stopped
            // here instead of in applyFeed.
            wkVBinding.progressBar.setVisibility(View.GONE);
            wkVBinding.refreshLayout.finishRefresh(false);
            MomentsBadgeManager.getInstance().handleError(message);
            showToast(TextUtils.isEmpty(message) ? getString(ResourceIds.loadFailed) : message);
        }
    }

    private void bindProfile() {
        if (!isActive() || profile == null) {
            return;
        }
        // Falls back to the uid when the user name is empty.
        wkVBinding.countView.setText(TextUtils.isEmpty(profile.user_name) ? profile.uid : profile.user_name);
        String cover = MomentsRepository.getInstance().resolveUrl(profile.cover_url);
        // Any earlier Glide load is cleared and the drawable reset first, so an empty cover leaves
        // a blank image rather than the old one.
        Glide.with(wkVBinding.iconView).clear(wkVBinding.iconView);
        wkVBinding.iconView.setImageDrawable(null);
        if (!TextUtils.isEmpty(cover)) {
            ImageLoader.getInstance().load(this, cover, wkVBinding.iconView);
        }
        // can_edit from the server, not a uid comparison, decides whether the cover picker, edit
        // entry and publish entry show.
        boolean isSelf = profile.can_edit == 1;
        wkVBinding.titleView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        wkVBinding.footerLayout.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        wkVBinding.footerLayout.setEnabled(isSelf);
        wkVBinding.coverView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        wkVBinding.emptyTextView.setText(visibleDaysLabel(profile.visible_days));
        wkVBinding.subtitleView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
    }

    private String visibleDaysLabel(int visibleDays) {
        // Only 3, 30 and 180 have their own label. Any other value, such as 0 or 7, falls back to
        // the visibleDaysAll label.
        if (visibleDays == 3) {
            return getString(ResourceIds.visibleDays3);
        }
        if (visibleDays == 30) {
            return getString(ResourceIds.visibleDays30);
        }
        if (visibleDays == 180) {
            return getString(ResourceIds.visibleDays180);
        }
        return getString(ResourceIds.visibleDaysAll);
    }

    private void loadFeed(boolean refresh) {
        // A request made while one is running is dropped, not queued as on the notifications page.
        if (!isActive() || loadingFeed) {
            return;
        }
        // Example: once a page returns next_before_id 0, load-more stops here without sending a
        // request.
        if (!refresh && nextBeforeId == 0) {
            wkVBinding.refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        loadingFeed = true;
        long beforeId = refresh ? 0 : nextBeforeId;
        MomentsRepository.getInstance().getFeed(uid, beforeId, (code, message, data) -> applyFeed(refresh, code, message, data));
    }

    private void applyFeed(boolean refresh, int code, String message, MomentsData.FeedResponse data) {
        // Cleared before the activity check, so the flag is reset even when the result is then
        // ignored.
        loadingFeed = false;
        if (!isActive()) {
            return;
        }
        wkVBinding.progressBar.setVisibility(View.GONE);
        wkVBinding.refreshLayout.finishRefresh(code == 200);
        wkVBinding.refreshLayout.finishLoadMore(code == 200);
        if (code == 200 && data != null) {
            if (refresh) {
                adapter.replaceAll(data.list);
                // A refresh restarts paging, so no-more-data is cleared before the new cursor is
                // checked.
                wkVBinding.refreshLayout.resetNoMoreData();
            } else {
                adapter.mergePosts(data.list);
            }
            nextBeforeId = data.next_before_id;
            if (nextBeforeId == 0) {
                wkVBinding.refreshLayout.finishLoadMoreWithNoMoreData();
            }
            // actionLayout serves as the empty state whenever the adapter holds no posts.
            wkVBinding.actionLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        } else {
            MomentsBadgeManager.getInstance().handleError(message);
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
    }

    private void applyLikeResult(MomentsData.Post post, int newLiked, int oldLiked, int code, String message, Void data) {
        if (!isActive()) {
            return;
        }
        if (code == 200) {
            adapter.updateLike(post.id, newLiked, false);
            // On success the single post is fetched again and swapped in place, rather than
            // reloading the whole feed.
            loadPost(post.id);
        } else {
            adapter.updateLike(post.id, oldLiked, false);
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
    }

    private void reloadPostAfterComment(MomentsData.Post post) {
        loadPost(post.id);
    }

    private void reloadPostAfterReply(MomentsData.Post post) {
        loadPost(post.id);
    }

    private void loadPost(long postId) {
        // This request does no activity check; applyPostResult checks before touching the adapter.
        MomentsRepository.getInstance().getPost(postId, (code, message, data) -> applyPostResult(code, message, data));
    }

    private void applyPostResult(int code, String message, MomentsData.Post data) {
        if (!isActive()) {
            return;
        }
        if (code == 200 && data != null) {
            adapter.updatePost(data);
        } else if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }

    private void removePost(MomentsData.Post post) {
        if (!isActive()) {
            return;
        }
        adapter.removePost(post.id);
        wkVBinding.actionLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void pickCover() {
        // Ignores taps before the profile has loaded or from viewers without edit rights.
        if (profile == null || profile.can_edit != 1) {
            return;
        }
        // Picks one image; ImagePickCallback uploads it and then calls saveCover with the new URL.
        ImageLoader.getInstance().pickImages(this, 1, false, ChooseMimeType.img, false, new ImagePickCallback(this));
    }

    private void showEditMenu() {
        if (profile == null || profile.can_edit != 1) {
            return;
        }
        List<BottomSheetItem> items = new ArrayList<>();
        // Each choice keeps the current cover URL and changes only the visible days, with 0
        // standing for the all option.
        items.add(new BottomSheetItem(getString(ResourceIds.visibleDaysAll), 0, () -> saveCover(profile.cover_url, 0)));
        items.add(new BottomSheetItem(getString(ResourceIds.visibleDays180), 0, () -> saveCover(profile.cover_url, 180)));
        items.add(new BottomSheetItem(getString(ResourceIds.visibleDays30), 0, () -> saveCover(profile.cover_url, 30)));
        items.add(new BottomSheetItem(getString(ResourceIds.visibleDays3), 0, () -> saveCover(profile.cover_url, 3)));
        DialogManager.getInstance().showBottomSheet(this, getString(ResourceIds.visibleRangeTitle), false, items);
    }

    private void saveCover(String cover, int visibleDays) {
        if (!isActive()) {
            return;
        }
        // Dismissed in applyProfileEdit, or in onDestroy if the activity goes first.
        loadingPopup.show();
        MomentsRepository.getInstance().updateProfileSettings(cover, visibleDays, (code, message, data) -> applyProfileEdit(cover, visibleDays, code, message, data));
    }

    private void applyProfileEdit(String cover, int visibleDays, int code, String message, Void data) {
        if (!isActive()) {
            return;
        }
        loadingPopup.dismiss();
        if (code == 200) {
            // The local profile changes only after the server accepts the edit, and is then
            // rebound so the cover and label update.
            profile.cover_url = cover;
            profile.visible_days = visibleDays;
            bindProfile();
            MomentsBadgeManager.getInstance().dispatchRefresh();
            MomentsBadgeManager.getInstance().fetchUnread();
        } else {
            showToast(TextUtils.isEmpty(message) ? getString(ResourceIds.saveFailed) : message);
        }
    }

    private boolean isActive() {
        // Every callback checks this before touching views, because replies can arrive after the
        // page has started finishing or been destroyed.
        return !destroyed && !isFinishing() && !isDestroyed() && wkVBinding != null;
    }
}
