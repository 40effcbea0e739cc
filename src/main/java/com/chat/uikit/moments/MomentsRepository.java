package com.chat.uikit.moments;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chat.base.base.WKBaseModel;
import com.chat.base.config.AccountConfig;
import com.chat.base.config.ApiConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.net.upload.FileUploadModel;
import app.network.SimpleResponseCallback;

/**
 * Moments on the app server. Every callback runs on the main thread with code 200 on success, else
 * the server's (or the client's) error code and message.
 */
public class MomentsRepository extends WKBaseModel {
    public interface Callback<T> {
        void onResult(int code, String message, @Nullable T data);
    }

    public interface UploadProgress {
        /** index files of total are uploaded. */
        void onProgress(int index, int total);
    }

    private static final MomentsRepository INSTANCE = new MomentsRepository();

    public static MomentsRepository getInstance() {
        return INSTANCE;
    }

    private MomentsRepository() {
    }

    private MomentsApi api() {
        return createService(MomentsApi.class);
    }

    public void getProfile(String uid, Callback<MomentsData.Profile> callback) {
        run(api().getProfile(uid), callback);
    }

    /** A beforeId of 0 asks for the newest page. */
    public void getFeed(String uid, long beforeId, Callback<MomentsData.FeedResponse> callback) {
        run(api().getFeed(uid, beforeId), callback);
    }

    public void getPost(long id, Callback<MomentsData.Post> callback) {
        run(api().getPost(id), callback);
    }

    public void getNotifications(long beforeId, Callback<MomentsData.NotificationResponse> callback) {
        run(api().getNotifications(beforeId), callback);
    }

    /** Marks every notification with an id up to upTo read. */
    public void markNotificationsRead2(long upTo, Callback<Void> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("up_to", upTo);
        runVoid(api().markRead(body), callback);
    }

    void getUnread(Callback<MomentsData.Unread> callback) {
        run(api().getUnread(), callback);
    }

    /** liked is the post's state before the tap: true takes the like back, false adds it. */
    public void toggleLike(long postId, boolean liked, Callback<Void> callback) {
        runVoid(liked ? api().unlike(postId) : api().like(postId), callback);
    }

    /** A parentId of 0 comments on the post, else it replies to that comment. */
    public void addComment(long postId, String content, long parentId, Callback<Void> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("content", content);
        body.put("parent_id", parentId);
        runVoid(api().addComment(postId, body), callback);
    }

    public void deleteComment2(long commentId, Callback<Void> callback) {
        runVoid(api().deleteComment(commentId), callback);
    }

    public void deletePost2(long postId, Callback<Void> callback) {
        runVoid(api().deletePost(postId), callback);
    }

    /** visibleDays 0 shows all posts to others, else only those of the last visibleDays days. */
    public void updateProfileSettings(String coverUrl, int visibleDays, Callback<Void> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("cover_url", coverUrl == null ? "" : coverUrl);
        body.put("visible_days", visibleDays);
        runVoid(api().updateProfile(body), callback);
    }

    /** images are uploaded paths; video and location may be null. The callback gets the new id. */
    public void publishPost(String content, List<String> images, @Nullable MomentsData.Video video,
                            @Nullable MomentsData.Location location, Callback<Long> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("content", content);
        body.put("images", images);
        if (video != null) body.put("video", video);
        if (location != null) body.put("location", location);
        request(api().publish(body), new SimpleResponseCallback<MomentsData.Post>() {
            @Override
            public void onSuccess(MomentsData.Post post) {
                callback.onResult(200, "", post == null ? 0L : post.id);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg, null);
            }
        });
    }

    /**
     * Uploads the local files one after another; the callback gets their server paths in the same
     * order, or the first failure.
     */
    public void uploadFiles(List<String> paths, @Nullable UploadProgress progress, Callback<List<String>> callback) {
        uploadNext(new ArrayList<>(paths), 0, new ArrayList<>(), progress, callback);
    }

    private void uploadNext(List<String> paths, int index, List<String> uploaded, @Nullable UploadProgress progress,
                            Callback<List<String>> callback) {
        if (index >= paths.size()) {
            callback.onResult(200, "", uploaded);
            return;
        }
        String local = paths.get(index);
        String name = new File(local).getName();
        int dot = name.lastIndexOf('.');
        String remote = "/" + AccountConfig.getInstance().getUid() + "/" + UUID.randomUUID() + (dot < 0 ? "" : name.substring(dot));
        FileUploadModel.getInstance().uploadFile("moment", remote, (url, path) -> {
            if (TextUtils.isEmpty(url)) {
                callback.onResult(-1, "", null);
                return;
            }
            FileUploadModel.getInstance().uploadFileSimple(url, local, new FileUploadModel.UploadCallback() {
                @Override
                public void onSuccess(String serverPath) {
                    uploaded.add(serverPath);
                    if (progress != null) progress.onProgress(index + 1, paths.size());
                    uploadNext(paths, index + 1, uploaded, progress, callback);
                }

                @Override
                public void onError() {
                    callback.onResult(-1, "", null);
                }

                @Override
                public void onError(int code, String msg) {
                    callback.onResult(code, msg, null);
                }
            });
        });
    }

    /** A server path as a URL on the app server; full URLs stay, empty values give "". */
    public String resolveUrl(@Nullable String path) {
        return TextUtils.isEmpty(path) ? "" : ApiConfig.getFullUrl(path);
    }

    private <T> void run(io.reactivex.rxjava3.core.Observable<T> observable, Callback<T> callback) {
        request(observable, new SimpleResponseCallback<T>() {
            @Override
            public void onSuccess(T response) {
                callback.onResult(200, "", response);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg, null);
            }
        });
    }

    private void runVoid(io.reactivex.rxjava3.core.Observable<Object> observable, Callback<Void> callback) {
        run(observable, (code, message, data) -> callback.onResult(code, message, null));
    }
}
