/*
 * Uploads files in two steps: it asks the API for an upload URL for a remote path, then POSTs the
 * file to that URL as a multipart part named "file". Callers reach a single shared instance
 * through getInstance and pick a method by how much checking and error detail they need. Chat
 * attachments go through a new ChatAttachmentUploader per call, which builds the remote path,
 * chains both steps and retries transient failures after a delay. Results arrive through
 * UrlCallback or UploadCallback, and code -3 marks failed local or response checks.
 */
package app.net.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.FileUploadApi;
import app.network.SimpleResponseCallback;

import com.chat.base.base.WKBaseModel;
import com.chat.base.config.ApiConfig;
import com.chat.base.config.AccountConfig;
import com.chat.base.net.entity.UploadFileUrl;
import com.chat.base.net.entity.UploadResultEntity;
import com.chat.base.utils.DiagnosticLog;
import com.chat.base.utils.TimeFormatter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUploadModel extends WKBaseModel {

    /**
     * Receives the server's upload URL, which is null when the request failed or the body was
     * empty, together with the caller's own path, so one callback can serve several uploads.
     */
    public interface UrlCallback {
        void onUrlReady(String url, String path);
    }

    public interface UploadCallback {
        void onSuccess(String path);

        void onError();

        /**
         * Coded errors fall back to the no-argument onError, so an implementation that overrides
         * only onError() still hears about every failure.
         */
        default void onError(int code, String msg) {
            onError();
        }
    }

    /**
     * The instance is created on the first call, when SingletonHolder is initialized, and JVM
     * class initialization runs once even under concurrent calls.
     */
    public static FileUploadModel getInstance() {
        return SingletonHolder.instance;
    }

    private FileUploadModel() {
    }

    /**
     * Percent-encodes str as UTF-8 form data, so "/1/a b" becomes "%2F1%2Fa+b". Every JVM must
     * support UTF-8, so the catch that returns str unencoded is not expected to run.
     */
    private String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Only path is encoded; type is appended as given. A failure of any kind reaches the callback
     * as a null URL, without its code or message.
     */
    public void uploadFile(@NonNull String type, @NonNull String path, @NonNull UrlCallback callback) {
        request(createService(FileUploadApi.class).getUploadUrl(ApiConfig.baseUrl + "file/upload?type=" + type + "&path=" + urlEncode(path)), new SimpleResponseCallback<UploadFileUrl>() {
            @Override
            public void onSuccess(@Nullable UploadFileUrl response) {
                callback.onUrlReady(response == null ? null : response.url, path);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onUrlReady(null, path);
            }
        });
    }

    /**
     * Uses the same query and callback mapping as uploadFile, but sends it through
     * requestWithoutAccountSideEffects rather than request.
     */
    public void uploadFileWithoutSideEffects(@NonNull String type, @NonNull String path,
                                             @NonNull UrlCallback callback) {
        requestWithoutAccountSideEffects(
                createService(FileUploadApi.class)
                        .getUploadUrl(ApiConfig.baseUrl + "file/upload?type=" + type + "&path=" + urlEncode(path)),
                new SimpleResponseCallback<UploadFileUrl>() {
                    @Override
                    public void onSuccess(@Nullable UploadFileUrl response) {
                        callback.onUrlReady(response == null ? null : response.url, path);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callback.onUrlReady(null, path);
                    }
                });
    }

    /**
     * Errors use -3 for a missing, non-regular or empty file, a blank URL, or a success reply
     * without a path. Other failures pass on the code and message from onFail.
     */
    public void uploadFileWithProgress(@NonNull String uploadUrl, @NonNull String path, @Nullable Object tag,
                                       @Nullable UploadCallback callback) {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0 || TextUtils.isEmpty(uploadUrl)) {
            if (callback != null) {
                callback.onError(-3, "上传文件或地址无效");
            }
            return;
        }
        MediaType mediaType = MediaType.Companion.parse("multipart/form-data");
        RequestBody requestFile = RequestBody.Companion.create(file, mediaType);
        // The file body is wrapped in a ProgressRequestBody that carries tag, and the part uses
        // the file's own name as its filename.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestFile, tag);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), progressRequestBody);
        request(createService(UploadApi.class).upload(uploadUrl, part), new SimpleResponseCallback<UploadResultEntity>() {
            @Override
            public void onSuccess(@Nullable UploadResultEntity response) {
                if (callback != null) {
                    // A reply without a path counts as a failure, so in this method onSuccess only
                    // ever receives a non-empty path.
                    if (response != null && !TextUtils.isEmpty(response.path)) {
                        callback.onSuccess(response.path);
                    } else {
                        callback.onError(-3, "上传响应缺少文件路径");
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Uses path itself as the tag given to ProgressRequestBody.
     */
    public void uploadFileSimple(@NonNull String uploadUrl, @NonNull String path, @Nullable UploadCallback callback) {
        uploadFileWithProgress(uploadUrl, path, path, callback);
    }

    /**
     * Each call builds a new uploader, so retries and session checks are tracked per attachment.
     */
    public void uploadChatAttachment(@NonNull String chatPublicPath,
                                      byte channelType,
                                      @NonNull String path,
                                      @Nullable Object tag,
                                      @Nullable UploadCallback callback) {
        new ChatAttachmentUploader(chatPublicPath, channelType, path, tag, callback).startUpload();
    }
    /**
     * Sends the file as a plain multipart part through requestWithoutAccountSideEffects. Success
     * may deliver a null path when the body is empty, and every failure goes to the no-argument
     * onError, dropping its code and message.
     */
    public void uploadLocalFile(String uploadUrl, String path, UploadCallback callback) {
        MediaType mediaType = MediaType.Companion.parse("multipart/form-data");
        File file = new File(path);
        RequestBody requestFile = RequestBody.Companion.create(file, mediaType);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        requestWithoutAccountSideEffects(createService(UploadApi.class).upload(uploadUrl, part), new SimpleResponseCallback<UploadResultEntity>() {
            @Override
            public void onSuccess(@Nullable UploadResultEntity response) {
                if (callback != null) {
                    callback.onSuccess(response == null ? null : response.path);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    private static abstract class SingletonHolder {
        private static final FileUploadModel instance = new FileUploadModel();
    }

    // Uploads a chat attachment with retries; stops once the account session it started in is no longer current.
    private final class ChatAttachmentUploader {
        private final String chatPath;
        private final byte channelType;
        private final String filePath;
        private final Object uploadTag;
        private final UploadCallback callback;
        /**
         * These hold the account uid and token at construction, and isSessionValid compares them
         * with the current ones. If either was empty, the uploader never starts and never calls
         * back.
         */
        private final String cachedAppId;
        private final String cachedToken;

        /**
         * stage and host name the current step and the server it talks to; only the failure log
         * reads them.
         */
        private String stage = "本地检查";
        private String host = "";
        /**
         * Counts requests for an upload URL and is raised before each one, so the first failure is
         * logged with attempt 1.
         */
        private int attempt;
        /**
         * Set once the caller has been told the outcome; after that, late callbacks and pending
         * retries are ignored.
         */
        private boolean finished;

        ChatAttachmentUploader(String chatPath, byte channelType, String filePath, Object uploadTag,
                               UploadCallback callback) {
            this.cachedAppId = AccountConfig.getInstance().getUid();
            this.cachedToken = AccountConfig.getInstance().getToken();
            this.chatPath = chatPath;
            this.channelType = channelType;
            this.filePath = filePath;
            this.uploadTag = uploadTag;
            this.callback = callback;
        }

        /**
         * True only while the same non-empty uid and token are still the current account's, so a
         * logout or account switch stops the upload without any callback.
         */
        private boolean isSessionValid() {
            return !TextUtils.isEmpty(cachedAppId)
                    && !TextUtils.isEmpty(cachedToken)
                    && TextUtils.equals(cachedAppId, AccountConfig.getInstance().getUid())
                    && TextUtils.equals(cachedToken, AccountConfig.getInstance().getToken());
        }

        /**
         * Every step fails through here. HttpRetryUtils allows a retry only while attempt is below
         * 2, so a 503 on attempt 1 schedules one more try, and the same failure on attempt 2 is
         * reported. Code -3 is not in the retry list, so local and response checks fail at once.
         */
        private void onUploadFailed(int code, String msg) {
            if (finished || !isSessionValid()) {
                return;
            }
            boolean retry = HttpRetryUtils.shouldRetry(code, attempt);
            DiagnosticLog.recordEvent(
                    "网络状态",
                    "聊天附件失败，stage=" + stage
                            + "，host=" + host
                            + "，code=" + code
                            + "，attempt=" + attempt
                            + "，retry=" + retry);
            if (retry) {
                // The retry runs startUpload again on the main thread after one second.
                // startUpload re-checks finished and the session, so a logout during the wait
                // drops the retry.
                new Handler(Looper.getMainLooper()).postDelayed(this::startUpload, 1000);
                return;
            }
            finished = true;
            if (callback != null) {
                callback.onError(code, msg);
            }
        }

        void startUpload() {
            if (finished || !isSessionValid()) {
                return;
            }
            File file = new File(filePath);
            // A vanished or empty file fails before attempt is raised, with -3, which is never
            // retried.
            if (!file.isFile() || file.length() == 0) {
                onUploadFailed(-3, "本地附件已不存在");
                return;
            }
            attempt++;
            stage = "申请上传地址";
            // host starts as the API host and is replaced by the upload host once a URL arrives.
            HttpUrl baseUrl = HttpUrl.Companion.parse(ApiConfig.baseUrl);
            host = baseUrl == null ? "" : baseUrl.host();

            String fileName = file.getName();
            // The extension is the text after the last dot: "photo.jpg" gives "jpg", while
            // ".profile", "notes." and "readme" all give "bin".
            int dotIndex = fileName.lastIndexOf('.');
            String suffix = dotIndex > 0 && dotIndex < fileName.length() - 1
                    ? fileName.substring(dotIndex + 1)
                    : "bin";
            // With channelType 2 and chatPath "abc", the remote path is "/2/abc/NAME.jpg", where
            // NAME is what formatFileName returns; it is then URL-encoded into the query.
            String remotePath = "/" + channelType + "/" + chatPath + "/"
                    + TimeFormatter.getInstance().formatFileName() + "." + suffix;
            request(
                    createService(FileUploadApi.class)
                            .getUploadUrl(ApiConfig.baseUrl
                                    + "file/upload?type=chat&path="
                                    + urlEncode(remotePath)),
                    new SimpleResponseCallback<UploadFileUrl>() {
                        @Override
                        public void onSuccess(@Nullable UploadFileUrl response) {
                            // Responses that arrive after the outcome was reported or after the
                            // account changed are dropped.
                            if (finished || !isSessionValid()) {
                                return;
                            }
                            // The URL must also parse, because its host is read a few lines below;
                            // an unusable URL counts as a -3 failure.
                            if (response == null
                                    || TextUtils.isEmpty(response.url)
                                    || HttpUrl.Companion.parse(response.url) == null) {
                                onUploadFailed(-3, "申请上传地址的响应缺少url");
                                return;
                            }
                            stage = "上传附件";
                            host = HttpUrl.Companion.parse(response.url).host();
                            // A RuntimeException thrown while building or sending the upload
                            // request becomes a -3 failure instead of escaping this callback.
                            try {
                                uploadFileWithProgress(response.url, filePath, uploadTag,
                                        new UploadCallback() {
                                            @Override
                                            public void onSuccess(String path) {
                                                if (finished || !isSessionValid()) {
                                                    return;
                                                }
                                                // finished is set before the caller is told, so this
                                                // uploader cannot report twice.
                                                finished = true;
                                                if (callback != null) {
                                                    callback.onSuccess(path);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                onUploadFailed(-3, "附件上传失败");
                                            }

                                            @Override
                                            public void onError(int code, String msg) {
                                                onUploadFailed(code, msg);
                                            }
                                        });
                            } catch (RuntimeException ignored) {
                                onUploadFailed(-3, "附件请求无法创建");
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            onUploadFailed(code, msg);
                        }
                    });
        }
    }
}
