/*
 * Keeps an opt-in, per-day text log of network requests in files named network-<yyyy-MM-dd>.log
 * under the app's files directory, and lists, reads and deletes those files. A boolean preference
 * gates logging; logRequest and logFailure build a timestamped entry whose URL, params and
 * response pass through LogRedactor and are each capped at 12 KB, then appendToLog writes it. File
 * work runs under one shared LOCK. Appending, listing and whole reads first prune files older than
 * seven days. The two SimpleDateFormat instances are locked separately because that class is not
 * thread-safe.
 */
package app.network;

import android.text.TextUtils;

import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.utils.Logger;
import com.chat.base.utils.LogRedactor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import core.ChatConfigHolder;

public abstract class NetworkLogger {

    
    /**
     * Guards file creation, listing, reading and deletion; cleanExpiredLogs is called while LOCK
     * is already held, which works because Java monitors are reentrant.
     */
    private static final Object LOCK = new Object();
    /**
     * The day format both names each daily file and parses the name back when pruning, so the two
     * must stay identical.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat DATE_TIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    
    /**
     * 记录网络请求
     */
    public static void logRequest(String method, String url, int code, String params, String response) {
        if (!isLoggingEnabled()) return;

        // An entry is a bracketed timestamp with method and redacted URL, then status, params and
        // response lines, ending in a blank line; empty params print "-" and an empty response
        // prints nothing.
        String log = "[" + formatDateTime(new Date()) + "] " +
            method + " " + LogRedactor.redactWithCode(url) +
            "\n状态码: " + code +
            "\n参数: " + truncateParams(params, "-") +
            "\n响应: " + truncateResponse(response, "") + "\n\n";

        appendToLog(log);
    }
    
    /**
     * 记录网络请求失败
     */
    public static void logFailure(String method, String url, String params,
                                   java.io.IOException e) {
        if (!isLoggingEnabled()) return;

        // With no status code available the status shows "-", and the response line holds the
        // exception's simple class name and message, redacted, or nothing when e is null.
        String log = "[" + formatDateTime(new Date()) + "] " +
            method + " " + LogRedactor.redactWithCode(url) +
            "\n状态码: -" +
            "\n参数: " + truncateParams(params, "-") +
            "\n响应: 请求失败: " +
            LogRedactor.redact(e == null ? "" : e.getClass().getSimpleName() + ": " + e.getMessage()) +
            "\n\n";

        appendToLog(log);
    }
    
    /**
     * 删除所有日志
     */
    public static void deleteLogFiles() {
        synchronized (LOCK) {
            File[] files = listLogFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.exists() && !file.delete()) {
                        Logger.error("删除网络日志失败");
                    }
                }
            } else {
                return;
            }
        }
    }

    private static String formatDate(Date date) {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(date);
        }
    }

    private static String formatDateTime(Date date) {
        synchronized (DATE_TIME_FORMAT) {
            return DATE_TIME_FORMAT.format(date);
        }
    }

    private static String extractDisplayName(String fileName) {
        if (!TextUtils.isEmpty(fileName) && fileName.startsWith("network-") && fileName.endsWith(".log")) {
            return fileName.substring("network-".length(), fileName.length() - ".log".length());
        }
        return fileName;
    }

    private static File getLogDirectory() {
        // Returns null until a Context is set, and callers treat null as having nowhere to read or
        // write.
        if (ChatConfigHolder.getInstance().getContext() == null) {
            return null;
        }
        return new File(ChatConfigHolder.getInstance().getContext().getFilesDir(), "network_logs");
    }

    private static File[] listLogFiles() {
        File logDir = getLogDirectory();
        // A missing directory yields an empty array, but listFiles can still return null on an I/O
        // error, which is why callers also check for null.
        if (logDir == null || !logDir.exists()) {
            return new File[0];
        }
        return logDir.listFiles(file ->
                file.isFile() && file.getName().startsWith("network-") && file.getName().endsWith(".log"));
    }

    /**
     * Redaction happens before the length check, so the 12 * 1024 = 12288 char limit applies to
     * the redacted text; longer text keeps its first 12288 chars plus a truncation marker.
     */
    private static String truncateResponse(String response, String emptyFallback) {
        if (TextUtils.isEmpty(response)) {
            return emptyFallback;
        }
        String redacted = LogRedactor.redact(response);
        if (redacted.length() > 12 * 1024) {
            return redacted.substring(0, 12 * 1024) + "...(已截断)";
        }
        return redacted;
    }

    private static String truncateParams(String params, String emptyFallback) {
        if (TextUtils.isEmpty(params)) {
            return emptyFallback;
        }
        // Params get redactWithCode, the same redaction used for URLs, rather than plain redact.
        String redacted = LogRedactor.redactWithCode(params);
        if (redacted.length() > 12 * 1024) {
            return redacted.substring(0, 12 * 1024) + "...(已截断)";
        }
        return redacted;
    }

    /**
     * 检查日志是否启用
     */
    public static boolean isLoggingEnabled() {
        return WKSharedPreferencesUtil.getInstance().getBoolean("network_log_enabled",false);
    }

    /**
     * 设置日志开关
     */
    public static void setLoggingEnabled(boolean enabled) {
        WKSharedPreferencesUtil.getInstance().putBoolean("network_log_enabled",enabled);
        if (enabled) {
            // 开启时清理过期日志
            cleanExpiredLogs();
        }
    }

    public static List<LogFileInfo> getLogFiles() {
        synchronized (LOCK) {
            // Pruning first keeps expired files out of the list; the rest are sorted newest first
            // by modification time.
            cleanExpiredLogs();
            File[] files = listLogFiles();
            List<LogFileInfo> list = new ArrayList<>();
            if (files == null || files.length == 0) {
                return list;
            }
            Arrays.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
            for (File file : files) {
                list.add(new LogFileInfo(file.getName(), extractDisplayName(file.getName()), file.length(), file.lastModified()));
            }
            return list;
        }
    }

    private static Date parseFileDate(String fileName) {
        // Only names of the form network-<day>.log are parsed; any other name, or a day part the
        // format rejects, gives null.
        if (TextUtils.isEmpty(fileName) || !fileName.startsWith("network-") || !fileName.endsWith(".log")) {
            return null;
        }
        String datePart = fileName.substring("network-".length(), fileName.length() - ".log".length());
        try {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.parse(datePart);
            }
        } catch (ParseException e) {
            return null;
        }
    }

    public static String readAllLogs() {
        synchronized (LOCK) {
            cleanExpiredLogs();
            File[] files = listLogFiles();
            if (files == null || files.length == 0) {
                return "";
            }
            // Oldest first so the concatenation reads in time order; each file is read in 4 KB
            // chunks, decoded as UTF-8 and redacted again, and a file that fails to read is logged
            // and skipped.
            Arrays.sort(files, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
            StringBuilder builder = new StringBuilder();
            for (File file : files) {
                try (FileInputStream inputStream = new FileInputStream(file);
                     java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream()) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    String content = LogRedactor.redact(new String(outputStream.toByteArray(), java.nio.charset.StandardCharsets.UTF_8));
                    if (!TextUtils.isEmpty(content)) {
                        builder.append(content);
                    }
                } catch (Exception e) {
                    Logger.error("读取网络日志失败");
                }
            }
            String all = builder.toString();
            // Keeps only the last 512 * 1024 = 524288 chars, i.e. the newest entries; 600000 chars
            // of logs return the final 524288.
            if (all.length() > 512 * 1024) {
                return all.substring(all.length() - 512 * 1024);
            }
            return all;
        }
    }

    /**
     * Returns unredacted text, or an empty string after logging any read error; readLogByName
     * applies the redaction.
     */
    private static String readFileContent(File file) {
        try (FileInputStream inputStream = new FileInputStream(file);
             java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return new String(outputStream.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("读取网络日志失败");
        }
        return "";
    }

    public static String readLogByName(String fileName) {
        // The name must fit the log pattern and must equal the name of a file listed in the log
        // directory, so nothing outside that listing is opened.
        if (TextUtils.isEmpty(fileName) || !fileName.startsWith("network-") || !fileName.endsWith(".log")) {
            return "";
        }
        synchronized (LOCK) {
            File target = null;
            File[] files = listLogFiles();
            if (files == null || files.length == 0) {
                return "";
            }
            for (File file : files) {
                if (fileName.equals(file.getName())) {
                    target = file;
                    break;
                }
            }
            if (target == null) {
                return "";
            }
            // Same redaction and 524288-char tail limit as readAllLogs, but expired files are not
            // pruned first.
            String content = LogRedactor.redact(readFileContent(target));
            if (content.length() > 512 * 1024) {
                return content.substring(content.length() - 512 * 1024);
            }
            return content;
        }
    }

    /**
     * 清理过期日志（超过 7 天）
     */
    public static void cleanExpiredLogs() {
        synchronized (LOCK) {
            File[] files = listLogFiles();
            if (files == null) return;
            // 计算 7 天前的时间戳
            long sevenDaysAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
            for (File file : files) {
                Date date = parseFileDate(file.getName());
                // 文件名非法时兜底使用最后修改时间
                long fileTime = date == null ? file.lastModified() : date.getTime();
                // The cutoff is 604800000 ms before now and a file counts as dated at local
                // midnight of its named day, so the file from seven days before today is already
                // past it; today's file and the six before it are kept.
                if (fileTime < sevenDaysAgo) {
                    if (file.exists() && !file.delete()) {
                        Logger.error("清理过期网络日志失败");
                    }
                }
            }
        }
    }



    private static void appendToLog(String content) {
        synchronized (LOCK) {
            // 清理过期日志
            cleanExpiredLogs();

            File logDir = getLogDirectory();
            // Without a Context, or when the directory cannot be created, the entry is dropped
            // silently.
            if (logDir == null) return;

            // 确保目录存在
            if (!logDir.exists()) {
                if (!logDir.mkdirs()) return;
            }

            // 获取今天的日志文件
            String today = formatDate(new Date());
            // Naming by today's date rolls entries into a new file at local midnight; once the
            // day's file exceeds 5 MB (5242880 bytes) later entries that day are dropped, though
            // the write that crosses the limit is appended whole.
            File logFile = new File(logDir, "network-" + today + ".log");
            // 当天日志文件超过 5 MB 时停止追加
            if (logFile.exists() && logFile.length() > 5 * 1024 * 1024) return;

            // 写入日志
            try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
                fos.write(content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                Logger.error("写入网络日志失败");
            }
        }
    }

    /**
     * 日志文件信息类
     */
    public static class LogFileInfo {
        /**
         * The name on disk, which readLogByName expects.
         */
        public final String fileName;
        /**
         * The day part of the name, or the whole name when it does not follow the pattern; size
         * and lastModified are captured when the list is built.
         */
        public final String displayName;
        public final long size;
        public final long lastModified;

        public LogFileInfo(String fileName, String displayName, long size, long lastModified) {
            this.fileName = fileName;
            this.displayName = displayName;
            this.size = size;
            this.lastModified = lastModified;
        }
    }
}
