/*
 * Runs the user-facing moment actions: commenting or replying on a post, and deleting a comment or
 * a post. Each action first collects input or a confirmation through a dialog, then calls
 * MomentsRepository. It runs the caller's onSuccess only when the repository reports code 200, and
 * otherwise shows the returned error message.
 */
package com.chat.uikit.moments;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chat.base.utils.DialogManager;
import com.chat.base.utils.ToastUtils;

import resources.ResourceColors;
import app.resources.ResourceIds;

abstract class MomentsActions {
    static void replyComment(Activity activity, MomentsData.Post post, MomentsData.Comment replyComment, Runnable onSuccess) {
        // The reply target is shown by user name, falling back to uid when the name is empty; a
        // top-level comment needs no hint.
        String hint = replyComment == null ? "" : TextUtils.isEmpty(replyComment.user_name) ? replyComment.uid : replyComment.user_name;
        String title = replyComment == null ? activity.getString(ResourceIds.commentTitle) : activity.getString(ResourceIds.replyToUser, hint);
        InputDialogHelper.showInputDialog(activity, title, input -> {
            String text = input == null ? "" : input.trim();

            // Whitespace-only input is trimmed to empty and rejected before any request is sent.
            if (text.isEmpty()) {
                ToastUtils.getInstance().show(activity.getString(ResourceIds.commentEmpty));
                return;
            }

            // A parent id of 0 marks a top-level comment; otherwise the reply is linked to
            // replyComment.id.
            MomentsRepository.getInstance().addComment(post.id, text, replyComment == null ? 0 : replyComment.id, (code, errorMessage, data) -> {
                // The response may arrive after the screen has closed, so onSuccess and the toast
                // are skipped for a finishing or destroyed activity.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (code == 200) {
                    onSuccess.run();
                } else {
                    showToast(errorMessage);
                }
            });
        });
    }

    static void deleteComment(@NonNull Context context, @NonNull MomentsData.Post post, @NonNull MomentsData.Comment comment, @NonNull Runnable onSuccess) {
        DialogManager.getInstance().showDialog(
                context,
                context.getString(ResourceIds.confirmTitle),
                context.getString(ResourceIds.deleteCommentMessage),
                true,
                context.getString(ResourceIds.cancel),
                context.getString(ResourceIds.delete),
                0,
                context.getColor(ResourceColors.destructive),
                which -> {
                    // Any choice other than 1, such as cancelling, leaves the comment untouched.
                    if (which != 1) {
                        return;
                    }
                    MomentsRepository.getInstance().deleteComment2(comment.id, (code, errorMessage, data) -> {
                        if (code == 200) {
                            onSuccess.run();
                        } else {
                            showToast(errorMessage);
                        }
                    });
                }
        );
    }

    static void deletePost(@NonNull Context context, @NonNull MomentsData.Post post, @NonNull Runnable onSuccess) {
        DialogManager.getInstance().showDialog(
                context,
                context.getString(ResourceIds.confirmTitle),
                context.getString(ResourceIds.deletePostMessage),
                true,
                context.getString(ResourceIds.cancel),
                context.getString(ResourceIds.delete),
                0,
                context.getColor(ResourceColors.destructive),
                which -> {
                    // As with comments, only choice 1 goes on to delete.
                    if (which != 1) {
                        return;
                    }
                    MomentsRepository.getInstance().deletePost2(post.id, (code, errorMessage, data) -> {
                        if (code == 200) {
                            onSuccess.run();
                            // Unread counts are fetched again after the post is removed, and only
                            // after the caller's onSuccess has run.
                            MomentsBadgeManager.getInstance().fetchUnread();
                        } else {
                            showToast(errorMessage);
                        }
                    });
                }
        );
    }

    private static void showToast(String text) {
        // Failures with a null or empty message stay silent.
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.getInstance().show(text);
        }
    }
}
