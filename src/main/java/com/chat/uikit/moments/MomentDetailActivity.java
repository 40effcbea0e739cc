/*
 * Shows a single moment post, read from the post_id extra, as a one-item list, and reloads it from
 * the repository after each like, reply or comment deletion. Each network callback first checks
 * isActive, so replies that arrive after the screen has finished or been destroyed touch no views.
 * The page registers with the badge manager under a per-instance tag on creation, unregisters in
 * onDestroy, and closes itself when told the feature is disabled. Deleting the post also closes
 * it.
 */
package com.chat.uikit.moments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chat.base.base.WKBaseActivity;

import databinding.MomentDetailBinding;

import app.resources.ResourceIds;

public class MomentDetailActivity extends WKBaseActivity<MomentDetailBinding> implements MomentsAdapter.MomentsListener, MomentsBadgeManager.BadgeListener {
    private static final String EXTRA_POST_ID = "post_id";
    /**
     * identityHashCode makes the tag unique per instance, so two open detail pages register and
     * unregister separately.
     */
    private final String pageTag = "moment_detail_" + System.identityHashCode(this);
    private MomentsAdapter adapter;
    private long postId;
    private boolean destroyed;

    @Override
    protected MomentDetailBinding getViewBinding() {
        return MomentDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {
        postId = getIntent().getLongExtra(EXTRA_POST_ID, 0);
        // A missing extra yields the default 0, so both an absent and a non-positive id close the
        // page.
        if (postId <= 0) {
            finish();
        }
    }

    @Override
    protected void initView() {
        adapter = new MomentsAdapter(this);
        wkVBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        wkVBinding.recyclerView.setAdapter(adapter);
        MomentsBadgeManager.getInstance().registerListener(pageTag, this);
    }

    @Override
    protected void initData() {
        loadPost();
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        tvTitle.setText(ResourceIds.momentDetailTitle);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (!enabled) {
            finish();
        }
    }

    @Override
    public void onLikeClick(MomentsData.Post post) {
        // The new state comes from the current one: liked 1 gives newLiked 0, and any other value
        // gives 1. The old value is kept for rollback, and oldLiked == 1 is passed to the
        // repository as the current state.
        boolean likeNow = post.liked != 1;
        int newLiked = likeNow ? 1 : 0;
        int oldLiked = post.liked;
        // Shown at once; rolled back if the request fails.
        adapter.updateLike(post.id, newLiked, true);
        MomentsRepository.getInstance().toggleLike(post.id, oldLiked == 1, (code, message, data) -> applyLikeResult(post, newLiked, oldLiked, code, message, data));
    }

    @Override
    public void onCommentClick(MomentsData.Post post, MomentsData.Comment item) {
        MomentsActions.replyComment(this, post, item, () -> loadPost());
    }

    @Override
    public void onCommentLongClick(MomentsData.Post post, MomentsData.Comment item) {
        MomentsActions.deleteComment(this, post, item, this::loadPost);
    }

    @Override
    public void onUserClick(MomentsData.Post post) {
        Intent intent = new Intent(this, MomentProfileActivity.class);
        intent.putExtra("uid", post.uid);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(MomentsData.Post post) {
        MomentsActions.deletePost(this, post, this::finish);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        InputDialogHelper.dismissForActivity(this);
        MomentsBadgeManager.getInstance().unregisterListener(pageTag);
        super.onDestroy();
    }

    private void loadPost() {
        if (!isActive()) {
            return;
        }
        wkVBinding.progressBar.setVisibility(View.VISIBLE);
        wkVBinding.errorView.setVisibility(View.GONE);
        MomentsRepository.getInstance().getPost(postId, (code, message, data) -> applyPostResult(code, message, data));
    }

    private void applyPostResult(int code, String message, MomentsData.Post post) {
        if (!isActive()) {
            return;
        }
        wkVBinding.progressBar.setVisibility(View.GONE);
        if (code == 200 && post != null) {
            // Success shows exactly this one post. Failure clears the list and shows the message
            // or a generic load-failed text.
            adapter.replaceAll(ListHelper.listOf(post));
            return;
        }
        adapter.replaceAll(null);
        wkVBinding.errorView.setText(TextUtils.isEmpty(message) ? getString(ResourceIds.loadFailed) : message);
        wkVBinding.errorView.setVisibility(View.VISIBLE);
    }

    private void applyLikeResult(MomentsData.Post post, int newLiked, int oldLiked, int code, String message, Void data) {
        if (!isActive()) {
            return;
        }
        // After the like is confirmed, the post is fetched again so the shown copy matches the
        // server's.
        if (code == 200) {
            adapter.updateLike(post.id, newLiked, false);
            loadPost();
        } else {
            adapter.updateLike(post.id, oldLiked, false);
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
    }

    private boolean isActive() {
        // destroyed is set before super.onDestroy, so callbacks that land during teardown are
        // covered, and a null binding leaves no views to touch.
        return !destroyed && !isFinishing() && !isDestroyed() && wkVBinding != null;
    }
}
