/*
 * Finds the signed-in account's recent outgoing messages stored with status 2 and resends each one
 * through the IM SDK, using the same client message number and a capped number of automatic
 * attempts. start enables recovery, and scheduleCheck posts runCheck on the main thread after a
 * delay. runCheck queries candidates on a single worker thread, and processNext then walks them
 * one at a time: resendMessage sends on the main thread, onResendResult handles the outcome on the
 * worker, and scheduleNext spaces out the items. A generation counter and the enabled and running
 * flags under stateLock tie every step to one session, so invalidate stops any chain that is in
 * flight. Attempt counts are kept per account as JSON in SharedPreferences, and
 * registerAckListener lets acks with other statuses clear them.
 */
package app.message.recovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chat.base.config.AccountConfig;
import com.chat.base.utils.Logger;
import com.chat.base.utils.DiagnosticLog;
import com.chat.uikit.ChatUiKit;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKMsgHeader;
import com.xinbida.wukongim.entity.WKMsgSetting;
import com.xinbida.wukongim.msgmodel.WKMediaMessageContent;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.msgmodel.WKVideoContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Every member is static, so the flags, counters and executor below are shared by the whole
 * process.
 */
public abstract class PendingMessageRecovery {

    private static final String TAG = "PendingMessageRecovery";
    private static final String PREFS = "wkim_pending_message_recovery";

    /**
     * Upper bound on rows read by queryPendingClientMsgNos; only the newest 60 matching rows are
     * considered per run.
     */
    private static final int MAX_COUNT = 60;
    /**
     * Counts only successful resends; skipped items advance the index without using up this
     * budget.
     */
    private static final int MAX_RESENDS_PER_RUN = 20;
    /**
     * Persisted across runs: a message whose stored count reached 3 is skipped until an ack
     * removes the entry or pruning drops it.
     */
    private static final int MAX_AUTO_ATTEMPTS = 3;
    /**
     * Handler delays in milliseconds, while the two windows below are in seconds because they are
     * compared with nowSeconds().
     */
    private static final long START_DELAY = 1500L;
    private static final long ITEM_DELAY = 120L;
    private static final long RECENT_WINDOW = 24 * 60 * 60L;
    private static final long KEEP_WINDOW = 7 * 24 * 60 * 60L;

    /**
     * stateLock guards the flags, generation and pendingCheck; attemptsLock serialises the
     * read-modify-write of the stored attempt JSON.
     */
    private static final Object stateLock = new Object();
    private static final Object attemptsLock = new Object();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread means the query, processNext and onResendResult never run at the same
     * time; the daemon flag keeps it from holding the process open.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "wkim-pending-message-recovery");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Set once under stateLock so the ack listener is registered at most one time.
     */
    private static boolean listenerRegistered;
    private static boolean recoveryEnabled;
    /**
     * True from runCheck until clearRunning; while set, scheduleCheck does nothing, so a start
     * during a run is dropped rather than queued.
     */
    private static boolean recoveryRunning;
    /**
     * Bumped by scheduleCheck and invalidate; each chain captures its value and stops once the two
     * differ.
     */
    private static int generation;
    private static Runnable pendingCheck;

    /**
     * The flag is claimed under the lock but the SDK call happens outside it, so a second caller
     * returns without registering again.
     */
    public static void registerAckListener() {
        synchronized (stateLock) {
            if (listenerRegistered) return;
            listenerRegistered = true;
        }
        WKIM.getInstance().getMsgManager().addOnSendMsgAckListener(
                "uikit_pending_message_recovery",
                PendingMessageRecovery::onSendAck);
    }

    /**
     * recoveryEnabled stays true even when scheduleCheck declines to post, so a later start or
     * scheduleCheck can still run.
     */
    public static void start(String reason) {
        synchronized (stateLock) {
            recoveryEnabled = true;
        }
        scheduleCheck(reason);
    }

    /**
     * Resetting recoveryRunning here is needed because clearRunning ignores stale generations, so
     * the old chain cannot reset it after the bump.
     */
    public static void invalidate() {
        synchronized (stateLock) {
            recoveryEnabled = false;
            cancelScheduled();
            generation++;
            recoveryRunning = false;
        }
    }

    public static void stop() {
        invalidate();
    }

    /**
     * Acks with status 0 or 2 are ignored; any other status deletes the sender's stored count, so
     * a later failure of that message starts again from zero attempts.
     */
    private static void onSendAck(WKMsg message) {
        if (message == null || TextUtils.isEmpty(message.clientMsgNO) || message.status == 0 || message.status == 2) {
            return;
        }
        String uid = message.fromUID;
        if (!TextUtils.isEmpty(uid)) {
            removeAttempt(uid, message.clientMsgNO);
        }
    }

    /**
     * uid and token are read once and captured into the runnable, binding the whole run to that
     * account. A repeated call before the delay fires cancels the earlier post and restarts the
     * 1500 ms wait under a new generation.
     */
    private static void scheduleCheck(String reason) {
        String uid = AccountConfig.getInstance().getUid();
        String token = AccountConfig.getInstance().getToken();
        synchronized (stateLock) {
            if (!recoveryEnabled || recoveryRunning || !hasIdentity(uid, token)) return;
            cancelScheduled();
            int currentGeneration = ++generation;
            pendingCheck = () -> runCheck(currentGeneration, uid, token, reason);
            mainHandler.postDelayed(pendingCheck, START_DELAY);
        }
    }

    /**
     * Runs on the main thread; if the session changed, it returns before marking the run as
     * running, leaving the flag false.
     */
    private static void runCheck(int currentGeneration, String uid, String token, String reason) {
        synchronized (stateLock) {
            pendingCheck = null;
            if (!isCurrentSession(currentGeneration, uid, token)) return;
            recoveryRunning = true;
        }
        executor.execute(() -> {
            List<String> clientMsgNos = new ArrayList<>();
            Throwable error = null;
            try {
                clientMsgNos = queryPendingClientMsgNos(uid, token);
            } catch (Throwable throwable) {
                error = throwable;
            }
            // Checked before the error so a query that failed because the account changed ends
            // quietly instead of being logged as a database fault.
            if (!isActive(currentGeneration, uid, token)) {
                clearRunning(currentGeneration);
                return;
            }
            if (error != null) {
                Logger.d(TAG, "查询待恢复消息失败", error);
                DiagnosticLog.error("数据库状态", "查询待恢复消息失败", error);
                clearRunning(currentGeneration);
                return;
            }
            DiagnosticLog.w("IM连接", "开始检查待恢复消息，原因=" + reason + "，候选数量=" + clientMsgNos.size());
            processNext(currentGeneration, uid, token, clientMsgNos, 0, 0);
        });
    }

    /**
     * The account is checked before and after the query, so results read while the user switched
     * accounts throw instead of being returned. Missing helper, cursor or column also throws, and
     * runCheck catches all of these.
     */
    private static List<String> queryPendingClientMsgNos(String uid, String token) {
        ensureAccountUnchanged(uid, token);
        WKDBHelper helper = WKIMApplication.getInstance().getDbHelper();
        if (helper == null) throw new IllegalStateException("WKIM database helper is unavailable");
        long since = nowSeconds() - RECENT_WINDOW;
        Cursor cursor = null;
        List<String> result = new ArrayList<>();
        try {
            cursor = helper.rawQuery(
                    "SELECT client_msg_no FROM message WHERE status=? AND is_deleted=0 "
                            + "AND from_uid=? AND timestamp>=? ORDER BY timestamp DESC LIMIT 0,"
                            + MAX_COUNT,
                    new Object[]{2, uid, since});
            if (cursor == null) throw new IllegalStateException("WKIM pending message query returned no cursor");
            int column = cursor.getColumnIndex("client_msg_no");
            if (column < 0) throw new IllegalStateException("WKIM message table has no client_msg_no column");
            if (cursor.moveToFirst()) {
                do {
                    String clientMsgNo = cursor.getString(column);
                    if (!TextUtils.isEmpty(clientMsgNo)) result.add(clientMsgNo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        ensureAccountUnchanged(uid, token);
        // The query sorts newest first to keep the 60 most recent; reversing makes the walk oldest
        // first, e.g. timestamps 300, 200, 100 are processed as 100, 200, 300.
        Collections.reverse(result);
        return result;
    }

    /**
     * Each call ends in exactly one continuation: clearRunning, scheduleNext, or a resend whose
     * callback later calls onResendResult. Example: with 60 candidates and 20 successful resends
     * by index 24, the run stops there.
     */
    private static void processNext(int currentGeneration, String uid, String token, List<String> clientMsgNos, int index, int resendCount) {
        if (!isActive(currentGeneration, uid, token)) {
            clearRunning(currentGeneration);
            return;
        }
        if (index >= clientMsgNos.size() || resendCount >= MAX_RESENDS_PER_RUN) {
            DiagnosticLog.w("IM连接", "待恢复消息检查完成，本次重新发送=" + resendCount);
            clearRunning(currentGeneration);
            return;
        }
        String clientMsgNo = clientMsgNos.get(index);
        int nextIndex = index + 1;
        WKMsg message;
        try {
            message = WKIM.getInstance().getMsgManager().getWithClientMsgNO(clientMsgNo);
        } catch (Throwable error) {
            DiagnosticLog.error("数据库状态", "读取待恢复消息失败", error);
            scheduleNext(currentGeneration, uid, token, clientMsgNos, nextIndex, resendCount);
            return;
        }
        if (!shouldResend(message, uid)) {
            scheduleNext(currentGeneration, uid, token, clientMsgNos, nextIndex, resendCount);
            return;
        }
        // The count read here is incremented and stored by resendMessage before sending, so an
        // attempt still counts if the process dies mid-send.
        int attempts = getAttemptCount(uid, clientMsgNo);
        if (attempts >= MAX_AUTO_ATTEMPTS) {
            scheduleNext(currentGeneration, uid, token, clientMsgNos, nextIndex, resendCount);
            return;
        }
        RetryPayload payload = buildRetryPayload(message, uid);
        if (payload == null) {
            scheduleNext(currentGeneration, uid, token, clientMsgNos, nextIndex, resendCount);
            return;
        }
        int nextAttempt = attempts + 1;
        // The callback re-enters the executor so result handling and database reads happen on the
        // worker thread, not on the main thread.
        resendMessage(currentGeneration, uid, token, clientMsgNo, nextAttempt, payload.msg, (sent, error) -> executor.execute(() ->
                onResendResult(currentGeneration, uid, token, clientMsgNos, nextIndex, resendCount, clientMsgNo, nextAttempt, payload, sent, error)));
    }

    /**
     * Runs on the main thread and always invokes the callback once. The second activity check
     * holds stateLock around sendMessage, and invalidate takes the same lock, so no send can start
     * after invalidate returns. If the session ended between the two checks, the count is rolled
     * back, and a rollback to zero removes the entry.
     */
    private static void resendMessage(int currentGeneration, String uid, String token, String clientMsgNo, int nextAttempt, WKMsg message, ResendCallback callback) {
        mainHandler.post(() -> {
            boolean attempted = false;
            boolean dispatched = false;
            boolean sent = false;
            Throwable error = null;
            try {
                if (isActive(currentGeneration, uid, token)) {
                    saveAttemptCount(uid, clientMsgNo, nextAttempt);
                    attempted = true;
                    synchronized (stateLock) {
                        if (isActiveLocked(currentGeneration, uid, token)) {
                            dispatched = true;
                            WKIM.getInstance().getMsgManager().sendMessage(message);
                            sent = true;
                        }
                    }
                }
            } catch (Throwable throwable) {
                error = throwable;
            }
            // Once the message was handed to the SDK the counted attempt is kept
            if (attempted && !dispatched) {
                updateAttemptCount(uid, clientMsgNo, nextAttempt - 1);
            }
            callback.onResult(sent, error);
        });
    }

    /**
     * sent is true only when sendMessage returned normally. sent false with an error logs and
     * moves to the next item. sent false without an error means the session ended before dispatch,
     * so the run is closed. After a send, the stored record must still exist for the resend to
     * count toward the per-run cap.
     */
    private static void onResendResult(int currentGeneration, String uid, String token, List<String> clientMsgNos, int nextIndex, int resendCount, String clientMsgNo, int nextAttempt, RetryPayload payload, boolean sent, Throwable error) {
        try {
            if (sent) {
                if (!isActive(currentGeneration, uid, token)) {
                    clearRunning(currentGeneration);
                    return;
                }
                // payload.content is empty unless the media had a remote URL, so
                // updateMediaContent writes back the original JSON only in that case.
                updateMediaContent(clientMsgNo, payload.content);
                if (error != null) throw error;
                if (!isActive(currentGeneration, uid, token)) {
                    clearRunning(currentGeneration);
                    return;
                }
                WKMsg stored = WKIM.getInstance().getMsgManager().getWithClientMsgNO(clientMsgNo);
                if (stored == null) {
                    DiagnosticLog.w("IM连接", "待恢复消息重发后未找到原本地记录，停止本条恢复");
                    scheduleNext(currentGeneration, uid, token, clientMsgNos, nextIndex, resendCount);
                    return;
                }
                DiagnosticLog.w("IM连接", "已原地恢复一条发送失败消息，尝试次数=" + nextAttempt);
                scheduleNext(currentGeneration, uid, token, clientMsgNos, nextIndex, resendCount + 1);
                return;
            }
            if (error != null) throw error;
            clearRunning(currentGeneration);
        } catch (Throwable throwable) {
            Logger.d(TAG, "恢复待发送消息失败", throwable);
            DiagnosticLog.error("IM连接", "恢复发送失败消息时发生异常", throwable);
            scheduleNext(currentGeneration, uid, token, clientMsgNos, nextIndex, resendCount);
        } finally {
            // Staged copies are deleted only when the message never reached the SDK. Once sent,
            // the stored record and the attachment upload still read them.
            if (!sent) deleteFiles(payload.tempFiles);
        }
    }

    /**
     * Does not check the session itself; processNext does that first when the delayed task runs on
     * the worker.
     */
    private static void scheduleNext(int currentGeneration, String uid, String token, List<String> clientMsgNos, int index, int resendCount) {
        mainHandler.postDelayed(() -> executor.execute(() ->
                processNext(currentGeneration, uid, token, clientMsgNos, index, resendCount)), ITEM_DELAY);
    }

    /**
     * Filters out anything not owned by this account, revoked, mutually deleted, not persisted, of
     * an unlisted type or expired. Example: a message stamped 90000 s ago exceeds the 86400 s
     * window and is skipped without using an attempt.
     */
    private static boolean shouldResend(WKMsg message, String uid) {
        if (message == null
                || message.status != 2
                || message.isDeleted != 0
                || !TextUtils.equals(uid, message.fromUID)
                || TextUtils.isEmpty(message.channelID)
                || TextUtils.isEmpty(message.clientMsgNO)
                || message.clientSeq <= 0
                || !isResendableType(message.type)) return false;
        if (message.header != null && message.header.noPersist) return false;
        if (message.remoteExtra != null
                && (message.remoteExtra.revoke == 1 || message.remoteExtra.isMutualDeleted == 1)) {
            return false;
        }
        long now = nowSeconds();
        if (message.timestamp <= 0 || now - message.timestamp > RECENT_WINDOW) return false;
        return message.expireTimestamp <= 0 || message.expireTimestamp > now;
    }

    // Content types that may be resent automatically
    private static boolean isResendableType(int type) {
        return type == 1
                || type == 2
                || type == 3
                || type == 4
                || type == 5
                || type == 6
                || type == 7
                || type == 8
                || type == 11
                || type == 12
                || type == 13
                || type == 14;
    }

    /**
     * Returns null to skip the message. Parsed content is preferred; the in-memory model is only a
     * fallback and is refused for media. Because of that refusal, the path rewrites in
     * collectMediaFiles only change the model parsed from source.content.
     */
    private static RetryPayload buildRetryPayload(WKMsg source, String uid) {
        WKMessageContent content = null;
        if (!TextUtils.isEmpty(source.content)) {
            try {
                content = WKIM.getInstance().getMsgManager().getMsgContentModel(source.content);
            } catch (Throwable error) {
                Logger.d(TAG, "解析待恢复消息内容失败", error);
            }
        }
        if (content == null || content.type != source.type) {
            content = source.baseContentMsgModel;
            if (content instanceof WKMediaMessageContent) return null;
        }
        if (content == null || content.type != source.type || !isResendable(content)) return null;
        int expireTime = source.expireTime;
        // An absolute expiry becomes remaining seconds, e.g. expiring 300 s from now gives
        // expireTime 300, clamped to Integer.MAX_VALUE and skipped if already past.
        if (source.expireTimestamp > 0) {
            long seconds = source.expireTimestamp - nowSeconds();
            if (seconds <= 0) return null;
            expireTime = (int) Math.min(Integer.MAX_VALUE, seconds);
        }
        String remoteContent = hasRemoteUrl(content) ? source.content : "";
        List<File> tempFiles = collectMediaFiles(content);
        if (tempFiles == null) {
            return null;
        }
        // Identity fields are copied from the stored row so the send carries the same clientSeq
        // and clientMsgNO that onResendResult later uses to look the record up.
        WKMsg msg = new WKMsg();
        msg.clientSeq = source.clientSeq;
        msg.clientMsgNO = source.clientMsgNO;
        msg.messageID = source.messageID;
        msg.messageSeq = source.messageSeq;
        msg.timestamp = source.timestamp;
        msg.createdAt = source.createdAt;
        msg.updatedAt = source.updatedAt;
        msg.channelID = source.channelID;
        msg.channelType = source.channelType;
        msg.type = source.type;
        msg.content = source.content;
        msg.baseContentMsgModel = content;
        msg.fromUID = uid;
        msg.flame = source.flame;
        msg.flameSecond = source.flameSecond;
        msg.robotID = source.robotID;
        msg.topicID = source.topicID;
        msg.searchableWord = source.searchableWord;
        // copySetting always returns a fresh non-null setting, and header flags are copied only
        // when both headers exist.
        msg.setting = copySetting(source.setting);
        copyHeaderFlags(source.header, msg.header);
        if (source.localExtraMap != null) msg.localExtraMap = new HashMap<>(source.localExtraMap);
        msg.expireTime = expireTime;
        return new RetryPayload(msg, tempFiles, remoteContent);
    }

    private static WKMsgSetting copySetting(WKMsgSetting source) {
        WKMsgSetting setting = new WKMsgSetting();
        if (source != null) {
            setting.receipt = source.receipt;
            setting.topic = source.topic;
            setting.stream = source.stream;
        }
        return setting;
    }

    private static void copyHeaderFlags(WKMsgHeader source, WKMsgHeader target) {
        if (source == null || target == null) return;
        target.noPersist = source.noPersist;
        target.redDot = source.redDot;
        target.syncOnce = source.syncOnce;
    }

    /**
     * Returns an empty list for non-media, the staged files on success, and null to abort. For
     * video, a complete remote pair wins and the local paths are cleared; otherwise both local
     * files are staged and the remote fields cleared. Other media keep the URL if present or stage
     * the local file.
     */
    private static List<File> collectMediaFiles(WKMessageContent content) {
        List<File> files = new ArrayList<>();
        if (!(content instanceof WKMediaMessageContent)) return files;
        WKMediaMessageContent media = (WKMediaMessageContent) content;
        if (content instanceof WKVideoContent) {
            WKVideoContent video = (WKVideoContent) content;
            boolean remoteVideoReady = !TextUtils.isEmpty(video.url) && !TextUtils.isEmpty(video.cover);
            boolean localVideoReady = isNonEmptyFile(video.localPath) && isNonEmptyFile(video.coverLocalPath);
            if (remoteVideoReady) {
                video.localPath = "";
                video.coverLocalPath = "";
            } else if (localVideoReady && stageVideoFiles(video, files)) {
                video.url = "";
                video.cover = "";
            } else {
                // stageVideoFiles may have staged the video before the cover failed, so the
                // partial list is deleted here.
                deleteFiles(files);
                return null;
            }
            return files;
        }
        if (!TextUtils.isEmpty(media.url)) {
            media.localPath = "";
        } else {
            File staged = stageMediaFile(media.localPath);
            if (staged == null) {
                return null;
            }
            files.add(staged);
            media.localPath = staged.getAbsolutePath();
        }
        return files;
    }

    /**
     * Each staged file is added to the list right away so the caller can delete a partial stage,
     * and paths are rewritten only after both copies succeed.
     */
    private static boolean stageVideoFiles(WKVideoContent video, List<File> files) {
        File videoFile = stageMediaFile(video.localPath);
        if (videoFile == null) return false;
        files.add(videoFile);
        File coverFile = stageMediaFile(video.coverLocalPath);
        if (coverFile == null) {
            return false;
        }
        files.add(coverFile);
        video.localPath = videoFile.getAbsolutePath();
        video.coverLocalPath = coverFile.getAbsolutePath();
        return true;
    }

    /**
     * Video needs a matching pair, either URL plus cover or local file plus local cover; a remote
     * URL with only a local cover fails. Other media need either a URL or a non-empty local file.
     */
    private static boolean isResendable(WKMessageContent content) {
        if (content instanceof WKMediaMessageContent) {
            WKMediaMessageContent media = (WKMediaMessageContent) content;
            boolean hasRemote = !TextUtils.isEmpty(media.url);
            boolean hasLocal = isNonEmptyFile(media.localPath);
            if (content instanceof WKVideoContent) {
                WKVideoContent video = (WKVideoContent) content;
                boolean hasRemoteVideo = hasRemote && !TextUtils.isEmpty(video.cover);
                boolean hasLocalVideo = hasLocal && isNonEmptyFile(video.coverLocalPath);
                return hasRemoteVideo || hasLocalVideo;
            }
            if (!hasRemote && !hasLocal) return false;
        }
        return true;
    }

    /**
     * Uses the same test as the remote branch of collectMediaFiles, so remoteContent is non-empty
     * exactly when the remote URLs were kept.
     */
    private static boolean hasRemoteUrl(WKMessageContent content) {
        if (!(content instanceof WKMediaMessageContent)) return false;
        WKMediaMessageContent media = (WKMediaMessageContent) content;
        if (TextUtils.isEmpty(media.url)) return false;
        return !(content instanceof WKVideoContent) || !TextUtils.isEmpty(((WKVideoContent) content).cover);
    }

    /**
     * Copies the file in 64 KiB chunks into a cache subdirectory under a temp name that keeps the
     * extension. Any failure deletes the partial copy and returns null.
     */
    private static File stageMediaFile(String path) {
        if (!isNonEmptyFile(path)) return null;
        Context context = ChatUiKit.getInstance().getContext();
        if (context == null) return null;
        File source = new File(path);
        File target = null;
        try {
            File directory = new File(context.getCacheDir(), "wkim_pending_retry");
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("pending media directory is unavailable");
            }
            if (!directory.isDirectory()) throw new IOException("pending media directory is unavailable");
            target = File.createTempFile("wkim_retry_", getExtension(source), directory);
            try (FileInputStream input = new FileInputStream(source);
                 FileOutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[1024 * 64];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            }
            // Catches a source that changed size during the copy or a truncated write.
            if (target.length() != source.length() || target.length() <= 0) {
                throw new IOException("staged media file size mismatch");
            }
            return target;
        } catch (Throwable error) {
            if (target != null) target.delete();
            Logger.d(TAG, "暂存待发送媒体文件失败", error);
            DiagnosticLog.error("IM连接", "恢复待发送媒体消息时暂存本地文件失败", error);
            return null;
        }
    }

    private static boolean isNonEmptyFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists() && file.isFile() && file.length() > 0L;
    }

    /**
     * The suffix is kept only when it has a dot, does not end on the dot and is at most 12
     * characters long, e.g. clip.mp4 gives .mp4, while a. or noext gives .bin.
     */
    private static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot != name.length() - 1 && name.length() - dot <= 12) {
            return name.substring(dot);
        }
        return ".bin";
    }

    /**
     * Failures are logged and swallowed, so onResendResult continues to its record lookup.
     */
    private static void updateMediaContent(String clientMsgNo, String content) {
        if (TextUtils.isEmpty(clientMsgNo) || TextUtils.isEmpty(content)) return;
        try {
            WKIM.getInstance().getMsgManager().updateContentAndRefresh(clientMsgNo, content, false);
        } catch (Throwable error) {
            Logger.d(TAG, "恢复待发送媒体消息内容失败", error);
            DiagnosticLog.error("数据库状态", "恢复待发送媒体消息的本地文件索引失败", error);
        }
    }

    /**
     * A missing entry, a malformed entry or unreadable JSON reads as zero attempts.
     */
    private static int getAttemptCount(String uid, String clientMsgNo) {
        synchronized (attemptsLock) {
            JSONObject item = loadAttempts(uid).optJSONObject(clientMsgNo);
            return item == null ? 0 : item.optInt("count", 0);
        }
    }

    /**
     * A value of zero or less removes the entry instead of storing it.
     */
    private static void updateAttemptCount(String uid, String clientMsgNo, int value) {
        if (value <= 0) {
            removeAttempt(uid, clientMsgNo);
            return;
        }
        saveAttemptCount(uid, clientMsgNo, value);
    }

    /**
     * Every write first prunes stale entries, then stores count and updated_at; apply() persists
     * asynchronously.
     */
    private static void saveAttemptCount(String uid, String clientMsgNo, int value) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(clientMsgNo)) return;
        synchronized (attemptsLock) {
            JSONObject attempts = loadAttempts(uid);
            pruneOldEntries(attempts);
            try {
                JSONObject item = new JSONObject();
                item.put("count", value);
                item.put("updated_at", nowSeconds());
                attempts.put(clientMsgNo, item);
                saveAttempts(uid, attempts);
            } catch (Throwable error) {
                Logger.d(TAG, "保存待恢复消息重试次数失败", error);
            }
        }
    }

    private static void removeAttempt(String uid, String clientMsgNo) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(clientMsgNo)) return;
        synchronized (attemptsLock) {
            JSONObject attempts = loadAttempts(uid);
            if (attempts.has(clientMsgNo)) {
                attempts.remove(clientMsgNo);
                saveAttempts(uid, attempts);
            }
        }
    }

    /**
     * Keyed by uid so each account has its own map, and corrupt JSON resets it to empty.
     */
    private static JSONObject loadAttempts(String uid) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return new JSONObject();
        String raw = prefs.getString("attempts_" + uid, "");
        if (TextUtils.isEmpty(raw)) return new JSONObject();
        try {
            return new JSONObject(raw);
        } catch (Throwable error) {
            Logger.d(TAG, "解析待恢复消息状态失败", error);
            return new JSONObject();
        }
    }

    private static void saveAttempts(String uid, JSONObject attempts) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        // An empty map is stored as an empty string, which loadAttempts reads back as an empty
        // object.
        prefs.edit().putString("attempts_" + uid, attempts.length() == 0 ? "" : attempts.toString()).apply();
    }

    /**
     * Keys are collected first and removed afterwards so the key iterator is never used while the
     * map changes. An entry without updated_at defaults to 0 and is always expired; e.g. at now
     * 1000000 the cutoff is 395200.
     */
    private static void pruneOldEntries(JSONObject attempts) {
        long cutoff = nowSeconds() - KEEP_WINDOW;
        List<String> expired = new ArrayList<>();
        Iterator<String> iterator = attempts.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject item = attempts.optJSONObject(key);
            if (item == null || item.optLong("updated_at", 0L) < cutoff) expired.add(key);
        }
        for (String key : expired) attempts.remove(key);
    }

    /**
     * Returns null when no context is available; callers then read an empty map and skip writes.
     */
    private static SharedPreferences getPrefs() {
        Context context = ChatUiKit.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean isActive(int currentGeneration, String uid, String token) {
        synchronized (stateLock) {
            return isActiveLocked(currentGeneration, uid, token);
        }
    }

    /**
     * Caller must hold stateLock; resendMessage relies on this to check and send under a single
     * lock hold.
     */
    private static boolean isActiveLocked(int currentGeneration, String uid, String token) {
        return recoveryRunning && isCurrentSession(currentGeneration, uid, token);
    }

    /**
     * Does not require recoveryRunning, which lets runCheck use it before that flag is set.
     */
    private static boolean isCurrentSession(int currentGeneration, String uid, String token) {
        return currentGeneration == generation && recoveryEnabled && isAccountValid(uid, token);
    }

    /**
     * Only the current generation may clear the flag, so a stale chain cannot end a newer run.
     */
    private static void clearRunning(int currentGeneration) {
        synchronized (stateLock) {
            if (currentGeneration == generation) recoveryRunning = false;
        }
    }

    /**
     * Callers hold stateLock, since pendingCheck is read and cleared here.
     */
    private static void cancelScheduled() {
        if (pendingCheck != null) {
            mainHandler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
    }

    private static boolean hasIdentity(String uid, String token) {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    /**
     * Both account stores must still match the captured uid and token, and the UI kit must report
     * a login.
     */
    private static boolean isAccountValid(String uid, String token) {
        return hasIdentity(uid, token)
                && TextUtils.equals(uid, AccountConfig.getInstance().getUid())
                && TextUtils.equals(token, AccountConfig.getInstance().getToken())
                && TextUtils.equals(uid, WKIMApplication.getInstance().getUid())
                && TextUtils.equals(token, WKIMApplication.getInstance().getToken())
                && ChatUiKit.getInstance().isLoggedIn();
    }

    private static void ensureAccountUnchanged(String uid, String token) {
        if (!isAccountValid(uid, token)) {
            throw new IllegalStateException("WKIM account changed during pending message recovery");
        }
    }

    /**
     * Accepts null lists and entries; delete results are ignored.
     */
    private static void deleteFiles(List<File> files) {
        if (files == null) return;
        for (File file : files) {
            if (file != null && file.exists()) file.delete();
        }
    }

    /**
     * Seconds, matching message timestamps and the two windows.
     */
    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Called once per resendMessage, always from the main thread.
     */
    private interface ResendCallback {
        void onResult(boolean sent, Throwable error);
    }

    /**
     * msg is what gets sent; tempFiles are deleted if it is not sent; content is the original JSON
     * for remote media, otherwise empty.
     */
    private static final class RetryPayload {
        final WKMsg msg;
        final List<File> tempFiles;
        final String content;

        RetryPayload(WKMsg msg, List<File> tempFiles, String content) {
            this.msg = msg;
            this.tempFiles = tempFiles;
            this.content = content;
        }
    }
}
