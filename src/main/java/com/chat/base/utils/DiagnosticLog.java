/*
 * Records diagnostic events and exceptions to size-capped log files in the app's private storage,
 * and saves problem reports that point at those logs for a later upload. init sets the session id,
 * process name and first runtime file, and must run first, because every public method returns
 * early while appContext is null. Log lines carry the caller's time and thread and are appended by
 * one low-priority writer thread, which rolls over to a new part file past 2 MiB and prunes old
 * files. createPendingReport writes a properties file, listPendingReports reads it back as a
 * PendingReport, and deletePendingReport removes it.
 */
package com.chat.base.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.chat.base.config.AccountConfig;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.entity.UserInfoEntity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 应用问题诊断日志记录
 */
public abstract class DiagnosticLog {
    private static final String TAG = "DiagnosticLog";
    private static final String ROOT_DIR_NAME = "android_diagnostic";
    private static final String PENDING_DIR_NAME = "pending";
    private static final String RUNTIME_DIR_NAME = "runtime";
    private static final String PENDING_FILE_PREFIX = "pending-";
    private static final String PENDING_FILE_SUFFIX = ".properties";
    private static final String RUNTIME_FILE_PREFIX = "runtime-";
    private static final String RUNTIME_FILE_SUFFIX = ".log";
    /**
     * Seven days in milliseconds (604,800,000); cleanup deletes any runtime file other than the
     * current one that is older than this.
     */
    private static final long RETENTION_MILLIS = 7 * 24 * 60 * 60 * 1000L;
    /**
     * Cap of 15 MiB on the runtime logs kept, summed from the newest file to the oldest.
     */
    private static final long MAX_TOTAL_LOG_BYTES = 15 * 1024 * 1024L;
    /**
     * A part file is closed once the next line would push it past 2 MiB.
     */
    private static final long MAX_RUNTIME_FILE_BYTES = 2 * 1024 * 1024L;
    /**
     * Cleanup runs after 256 KiB have been written since the previous cleanup.
     */
    private static final long CLEANUP_THRESHOLD_BYTES = 256 * 1024L;

    /**
     * Set once by init; every public entry point checks it and does nothing while it is null.
     */
    private static volatile Context appContext;
    private static volatile String sessionId = "";
    private static volatile String processName = "main";
    private static volatile File runtimeFile;
    /**
     * Part number in the runtime file name; it starts at 1 and grows by one on each rollover.
     */
    private static volatile int runtimeFileIndex;
    private static final Object initLock = new Object();
    private static final Object fileLock = new Object();

    /**
     * Counts bytes written since the last cleanup, not the size of the current file; init and each
     * cleanup reset it to 0.
     */
    private static long runtimeFileBytes;
    /**
     * SimpleDateFormat is not thread-safe, so each of these formats is only used inside a block
     * synchronized on that format.
     */
    private static final SimpleDateFormat logTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private static final SimpleDateFormat fileNameTimeFormat =
            new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * A single thread runs every write and cleanup in submission order, so lines land in the order
     * they were queued and waitForWriter can use an empty task as a barrier.
     */
    private static final ExecutorService writerExecutor =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "diagnostic-log-writer");
                    thread.setPriority(Thread.MIN_PRIORITY);
                    return thread;
                }
            });

    public static void init(Context context) {
        // A null context or any call after the first is ignored; the check is repeated inside the
        // lock so that two racing callers initialize only once.
        if (context == null || appContext != null) {
            return;
        }
        synchronized (initLock) {
            if (appContext != null) {
                return;
            }
            // The application context is kept instead of the one passed in, so a passed-in
            // activity is not held by this static field.
            appContext = context.getApplicationContext();
            processName = currentProcessName();
            // The session id must exist before createRuntimeFile, which puts it in the file name.
            sessionId = createSessionId();
            runtimeFileIndex = 1;
            runtimeFileBytes = 0L;
            runtimeFile = createRuntimeFile(runtimeFileIndex);
            // Cleanup is queued ahead of the start event, so it finishes before this session's
            // first line is written.
            writerExecutor.execute(DiagnosticLog::cleanupOldLogs);
            recordEvent("应用启动", "诊断日志开始记录，进程=" + processName + "，会话=" + sessionId);
        }
    }

    /**
     * Returns null instead of throwing when there is no context, the type is empty, the directory
     * cannot be made, or writing fails.
     */
    @Nullable
    public static File createPendingReport(String problemType, long occurredAt, String userSummary, @Nullable File attachmentFile) {
        Context context = appContext;
        if (context == null || TextUtils.isEmpty(problemType)) {
            return null;
        }
        // Gives queued log lines up to 500 ms to reach disk, so that the runtime file named in the
        // report already holds them.
        waitForWriter(500L);
        try {
            File dir = getPendingDir(context);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // For example, occurredAt 1000 and type "anr" give "pending-1000-anr-", then six
            // characters of a random UUID, then ".properties"; the random part keeps two reports
            // with the same type and time apart.
            String fileName = PENDING_FILE_PREFIX
                    + occurredAt
                    + "-"
                    + problemType
                    + "-"
                    + UUID.randomUUID().toString().substring(0, 6)
                    + PENDING_FILE_SUFFIX;
            File file = new File(dir, fileName);
            Properties properties = new Properties();
            properties.setProperty("problemType", problemType);
            properties.setProperty("occurredAt", String.valueOf(occurredAt));
            properties.setProperty("summary", nullToEmpty(userSummary));
            properties.setProperty("sessionId", sessionId);
            // Records only the part file that is current now; later parts of the same session are
            // found through sessionId with listRuntimeLogs.
            properties.setProperty("runtimeFile", runtimeFile == null ? "" : runtimeFile.getAbsolutePath());
            properties.setProperty("attachmentPath", attachmentFile != null ? attachmentFile.getAbsolutePath() : "");
            fillUserInfo(properties);
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                properties.store(outputStream, "android diagnostic pending report");
            }
            return file;
        } catch (Exception e) {
            Log.w(TAG, "创建待上传诊断任务失败", e);
            return null;
        }
    }

    /**
     * A failed delete is only logged, so the same report will be listed again.
     */
    public static void deletePendingReport(@Nullable PendingReport report) {
        if (report == null) {
            return;
        }

        if (report.file.exists() && !report.file.delete()) {
            Log.w(TAG, "删除已上传诊断任务失败: " + report.file.getName());
        }
    }

    /**
     * Returns reports oldest-modified first; a file that cannot be read or parsed is logged and
     * left out of the list but stays on disk.
     */
    public static List<PendingReport> listPendingReports() {
        Context context = appContext;
        List<PendingReport> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        File dir = getPendingDir(context);
        File[] files = dir.listFiles((file, name) -> name.endsWith(PENDING_FILE_SUFFIX));
        if (files == null || files.length == 0) {
            return result;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                Properties properties = new Properties();
                properties.load(inputStream);
                result.add(new PendingReport(file, properties));
            } catch (Exception e) {
                Log.w(TAG, "读取待上传诊断任务失败", e);
            }
        }
        return result;
    }

    /**
     * Selects .log files whose names contain the given session id and orders them by modification
     * time; an empty id or no context gives an empty list.
     */
    public static List<File> listRuntimeLogs(String sessionIdValue) {
        List<File> result = new ArrayList<>();
        Context context = appContext;
        if (context == null || TextUtils.isEmpty(sessionIdValue)) {
            return result;
        }
        File logDir = getRuntimeDir(context);
        File[] files = logDir.listFiles((file, name) -> {
            return name.endsWith(RUNTIME_FILE_SUFFIX) && name.contains(sessionIdValue);
        });
        if (files == null || files.length == 0) {
            return result;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        result.addAll(Arrays.asList(files));
        return result;
    }

    /**
     * Time and thread name are captured here on the caller's thread, so the line shows the caller
     * rather than the writer thread, even though the write happens later.
     */
    public static void recordEvent(String type, String message) {
        if (appContext == null || TextUtils.isEmpty(message)) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        String thread = Thread.currentThread().getName();
        writerExecutor.execute(() -> {
            appendToRuntimeFile(formatLogLine(type, message, null, timestamp, thread));
        });
    }

    /**
     * Works like recordEvent but appends the throwable's stack trace; a null throwable gives a
     * plain line.
     */
    public static void recordException(String type, String message, @Nullable Throwable throwable) {
        if (appContext == null || TextUtils.isEmpty(message)) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        String thread = Thread.currentThread().getName();
        writerExecutor.execute(() -> {
            appendToRuntimeFile(formatLogLine(type, message, throwable, timestamp, thread));
        });
    }

    /** Callers' names for recordEvent and recordException. */
    public static void record(String type, String message) {
        recordEvent(type, message);
    }

    public static void recordError(String type, String message, @Nullable Throwable throwable) {
        recordException(type, message, throwable);
    }

    public static void error(String type, String message, @Nullable Throwable throwable) {
        recordException(type, message, throwable);
    }

    public static void w(String type, String message) {
        recordEvent(type, message);
    }

    /** Every runtime log part of a session, in write order. */
    public static List<File> getSessionRuntimeFiles(String sessionIdValue) {
        return listRuntimeLogs(sessionIdValue);
    }

    /**
     * Blocks for up to timeoutMillis, but never less than 100 ms, for an empty task to run;
     * because the writer is a single FIFO thread, its completion means every task queued before it
     * is done. For example, 50 waits up to 100 ms. A timeout or other failure is swallowed and the
     * caller continues.
     */
    public static void waitForWriter(long timeoutMillis) {
        if (appContext == null) {
            return;
        }
        try {
            writerExecutor.submit(() -> {
                // 仅用于等待队列中的日志任务完成。
            }).get(Math.max(100L, timeoutMillis), TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {
            // 等待失败时不影响主流程，日志仍会尽快落盘。
        }
    }

    private static File getPendingDir(Context context) {
        return new File(new File(context.getFilesDir(), ROOT_DIR_NAME), PENDING_DIR_NAME);
    }

    private static File getRuntimeDir(Context context) {
        return new File(new File(context.getFilesDir(), ROOT_DIR_NAME), RUNTIME_DIR_NAME);
    }

    /**
     * Walks the .log files from newest to oldest. A file other than the current one that is past
     * the seven-day retention is deleted. Otherwise its size is added to a running total, and once
     * that total exceeds 15 MiB this file and every older one except the current file are deleted.
     * The current runtime file is never deleted, but its size still counts toward the total.
     */
    private static void cleanupOldLogs() {
        Context context = appContext;
        if (context == null) {
            return;
        }
        synchronized (fileLock) {
            File logDir = getRuntimeDir(context);
            File[] files = logDir.listFiles((file, name) -> name.endsWith(".log"));
            if (files == null || files.length == 0) {
                return;
            }
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            long now = System.currentTimeMillis();
            long keptBytes = 0L;
            for (int i = files.length - 1; i >= 0; i--) {
                File file = files[i];
                boolean current = file.equals(runtimeFile);
                if (!current && now - file.lastModified() > RETENTION_MILLIS) {
                    file.delete();
                    continue;
                }
                keptBytes += file.length();
                if (keptBytes > MAX_TOTAL_LOG_BYTES && !current) {
                    file.delete();
                }
            }
            // Resetting the counter means the next cleanup comes after another 256 KiB of writes.
            runtimeFileBytes = 0L;
        }
    }

    private static void appendToRuntimeFile(String text) {
        // fileLock is also taken by cleanup, so rollover, writing and deletion never interleave.
        synchronized (fileLock) {
            try {
                byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
                // runtimeFile stays null if init had no context at that point, so creating it is
                // tried again here.
                if (runtimeFile == null) {
                    runtimeFile = createRuntimeFile(runtimeFileIndex);
                }
                if (runtimeFile == null) {
                    return;
                }
                // Example: a part of 2,097,000 bytes plus a 200-byte line gives 2,097,200, which
                // is more than 2,097,152, so the line goes to part N+1. A single line over 2 MiB
                // still goes whole into a fresh part.
                if (runtimeFile.exists()
                        && runtimeFile.length() + textBytes.length > MAX_RUNTIME_FILE_BYTES) {
                    runtimeFileIndex++;
                    runtimeFile = createRuntimeFile(runtimeFileIndex);
                }
                File parent = runtimeFile.getParentFile();
                // The runtime directory is only created on the first write; if it cannot be made,
                // the line is dropped.
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    return;
                }
                // The file is opened in append mode and closed after each line, so nothing stays
                // buffered between writes.
                try (BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(
                                new FileOutputStream(runtimeFile, true),
                                StandardCharsets.UTF_8
    ))) {
                    writer.write(text);
                }
                runtimeFileBytes += textBytes.length;
                if (runtimeFileBytes >= CLEANUP_THRESHOLD_BYTES) {
                    // Called directly while fileLock is held; Java monitors are reentrant, so
                    // cleanupOldLogs taking the same lock does not block.
                    cleanupOldLogs();
                }
            } catch (Exception e) {
                Log.w(TAG, "写入诊断日志失败", e);
            }
        }
    }

    /**
     * Builds the File object only; nothing exists on disk until appendToRuntimeFile writes. The
     * name has the form runtime-<sessionId>-<process>-part<index>.log, which listRuntimeLogs
     * matches by session id.
     */
    private static File createRuntimeFile(int index) {
        Context context = appContext;
        if (context == null) {
            return null;
        }
        File dir = getRuntimeDir(context);
        return new File(
                dir,
                RUNTIME_FILE_PREFIX + sessionId + "-"
                        + sanitizeFileName(processName)
                        + "-part"
                        + index
                        + RUNTIME_FILE_SUFFIX
    );
    }

    /**
     * Produces one entry: a bracketed timestamp, type and thread, then the message, then an
     * optional stack trace on the following lines, with a closing newline. An empty type is
     * replaced by a default label, and both the message and the stack trace pass through
     * sanitizeForLog.
     */
    private static String formatLogLine(String type, String message, @Nullable Throwable throwable, long timestamp, String thread) {
        StringBuilder builder = new StringBuilder(256);
        synchronized (logTimeFormat) {
            builder.append("[").append(logTimeFormat.format(new Date(timestamp))).append("]");
        }
        builder.append(" [").append(TextUtils.isEmpty(type) ? "运行状态" : type).append("]");
        builder.append(" [线程:").append(thread).append("] ");
        builder.append(sanitizeForLog(message));
        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            builder.append("\n").append(sanitizeForLog(stringWriter.toString()));
        }
        builder.append("\n");
        return builder.toString();
    }

    private static String sanitizeForLog(String value) {
        if (value == null) {
            return "";
        }
        // LogRedactor.redact runs first and NUL characters are removed afterwards; a null value
        // becomes "".
        return LogRedactor.redact(value).replace("\0", "");
    }

    /**
     * Each group has its own try, so a failure in one still leaves the others filled. loginAccount
     * falls back from phone to username to uid to AccountConfig.getInstance().getUid().
     */
    private static void fillUserInfo(Properties properties) {
        try {
            UserInfoEntity model = AccountConfig.getInstance().getUserInfo();
            properties.setProperty("loginAccount", firstNonEmpty(model.phone, model.username, model.uid, AccountConfig.getInstance().getUid()));
            properties.setProperty("nickname", nullToEmpty(model.name));
            properties.setProperty("uid", firstNonEmpty(model.uid, AccountConfig.getInstance().getUid()));
        } catch (Exception e) {
            properties.setProperty("loginAccount", "");
            properties.setProperty("nickname", "");
            properties.setProperty("uid", "");
        }
        try {
            WKSharedPreferencesUtil sp = WKSharedPreferencesUtil.getInstance();
            properties.setProperty("enterpriseCode", nullToEmpty(sp.getString("chaoxun_enterprise_code")));
        } catch (Exception e) {
            properties.setProperty("enterpriseCode", "");
        }
        // The device fields need no try block: the Build constants are read directly and any null
        // becomes "".
        properties.setProperty("manufacturer", nullToEmpty(Build.MANUFACTURER));
        properties.setProperty("model", nullToEmpty(Build.MODEL));
        properties.setProperty("androidVersion", nullToEmpty(Build.VERSION.RELEASE));
        properties.setProperty("processName", processName);
        fillAppInfo(properties);
    }

    /**
     * Adds the version name, the version code and a channel label read from the string resource
     * app_channel, with "unknown" when that resource does not exist. If the package info cannot be
     * found, all three stay unset, and PendingReport then reads them as "".
     */
    private static void fillAppInfo(Properties properties) {
        Context context = appContext;
        if (context == null) {
            return;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            properties.setProperty("appVersion", nullToEmpty(packageInfo.versionName));
            properties.setProperty("versionCode", String.valueOf(packageInfo.getLongVersionCode()));
            // channel
            int channelResId = context.getResources().getIdentifier(
                    "app_channel",
                    "string",
                    context.getPackageName()
            );
            String channel = channelResId == 0 ? "unknown" : context.getString(channelResId);
            properties.setProperty("channel", channel);
        } catch (PackageManager.NameNotFoundException ignored) {
            // 包信息不可用时跳过。
        }
    }

    /**
     * An empty name becomes "main"; if the call throws, "pid" followed by the process id is used
     * instead.
     */
    private static String currentProcessName() {
        try {
            String value = Application.getProcessName();
            return TextUtils.isEmpty(value) ? "main" : value;
        } catch (Exception ignored) {
            return "pid" + android.os.Process.myPid();
        }
    }

    /**
     * Each run of slashes, backslashes, colons, wildcards, quotes, angle brackets, pipes or
     * whitespace becomes a single underscore; for example "com.app:push" becomes "com.app_push",
     * and an empty value gives "unknown".
     */
    private static String sanitizeFileName(String value) {
        if (TextUtils.isEmpty(value)) {
            return "unknown";
        }
        return value.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
    }

    /**
     * Joins the local time to the second, the process id and six random UUID characters with
     * hyphens; the random part separates two sessions of the same pid started in the same second.
     */
    private static String createSessionId() {
        synchronized (fileNameTimeFormat) {
            return fileNameTimeFormat.format(new Date())
                    + "-"
                    + android.os.Process.myPid()
                    + "-"
                    + UUID.randomUUID().toString().substring(0, 6);
        }
    }

    private static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns the first argument that is neither null nor empty, or "" if there is none; it drives
     * the loginAccount and uid fallbacks.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Read-only view of one pending report file: any property missing from the file becomes "",
     * and occurredAt becomes 0.
     */
    public static final class PendingReport {
        public final File file;
        public final String problemType;
        public final long occurredAt;
        public final String summary;

        PendingReport(File file, Properties properties) {
            this.file = file;
            this.problemType = properties.getProperty("problemType", "");
            this.occurredAt = parseOccurredAt(properties.getProperty("occurredAt", "0"));
            this.summary = properties.getProperty("summary", "");
            this.sessionId = properties.getProperty("sessionId", "");
            this.runtimeFile = properties.getProperty("runtimeFile", "");
            this.attachmentPath = properties.getProperty("attachmentPath", "");
            this.loginAccount = properties.getProperty("loginAccount", "");
            this.nickname = properties.getProperty("nickname", "");
            this.uid = properties.getProperty("uid", "");
            this.enterpriseCode = properties.getProperty("enterpriseCode", "");
            this.manufacturer = properties.getProperty("manufacturer", "");
            this.model = properties.getProperty("model", "");
            this.androidVersion = properties.getProperty("androidVersion", "");
            this.processName = properties.getProperty("processName", "");
            this.appVersion = properties.getProperty("appVersion", "");
            this.versionCode = properties.getProperty("versionCode", "");
            this.channel = properties.getProperty("channel", "");
        }

        public final String sessionId;
        public final String runtimeFile;
        public final String attachmentPath;
        public final String loginAccount;
        public final String nickname;
        public final String uid;
        public final String enterpriseCode;
        public final String manufacturer;
        public final String model;
        public final String androidVersion;
        public final String processName;
        public final String appVersion;
        public final String versionCode;
        public final String channel;

        /**
         * A malformed or non-numeric value gives 0 instead of failing the whole report.
         */
        private static long parseOccurredAt(String value) {
            try {
                return Long.parseLong(value);
            } catch (Exception ignored) {
                return 0L;
            }
        }
    }
}
