/*
 * Turns each problem report into a zip archive of summary, account, device, runtime, network and
 * crash logs, then uploads it through FileUploadModel. reportProblem stores a pending report on
 * the single worker thread and calls triggerUpload. triggerUpload starts a chain on that same
 * worker: runPendingUpload picks the next eligible report, builds its archive, requests an upload
 * address and uploads the file. The outcome then goes through completeUpload and finishUpload,
 * which call runPendingUpload again for the next report. The uploading flag lets only one chain
 * run at a time, and each UploadTask is finished once, by callback, exception or timeout. init
 * must run first, because triggerUpload does nothing while appContext is null.
 */
package diagnostic

import android.content.Context
import android.os.Build
import app.net.upload.FileUploadModel
import app.network.NetworkLogger
import com.chat.base.config.AccountConfig
import com.chat.base.utils.DiagnosticLog
import org.json.JSONObject
import java.io.File
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object DiagnosticReporter {

    // 允许生成诊断任务的问题类型。
    private val PROBLEM_TYPES = setOf(
        "crash",
        "homeEmpty",
        "initError",
        "anrError",
        "networkError",
        "messageError",
        "pushError",
        "callError",
        "manualUpload"
    )

    /**
     * Covers the whole upload, from requesting the address to the result callback. When it
     * elapses, onUploadTimeout finishes the task as a failure and the pending report stays on
     * disk.
     */
    private const val UPLOAD_TIMEOUT_SECONDS = 90L

    // 打包与上传收尾都在这条后台线程上串行执行。
    private val worker = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "diagnostic-report-worker").apply {
            priority = Thread.MIN_PRIORITY
        }
    }

    // 单独保留一条超时线程，避免上传因为回调丢失而永远停留在“处理中”。
    private val timeoutScheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "diagnostic-report-timeout").apply {
            priority = Thread.MIN_PRIORITY
        }
    }

    /**
     * Set by the winning compareAndSet in triggerUpload and cleared only when runPendingUpload
     * finds no session or no eligible report. While it is set, further triggers return at once.
     * Reports created in that time are still found, because the chain lists pending reports again
     * after every task.
     */
    private val uploading = AtomicBoolean(false)

    /**
     * Holds the file names of pending reports already tried in this process, so a failed report is
     * not picked again in a loop. Only the early session check removes an entry, and clearInFlight
     * empties the whole set. Every access locks on the set itself.
     */
    private val inFlight = mutableSetOf<String>()

    /**
     * Stays null until init runs. Every upload path gets its context from here through
     * triggerUpload.
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * After storing the application context, this also starts uploading any reports still pending
     * from earlier runs, if a user is logged in.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        DiagnosticLog.recordEvent("应用启动", "诊断日志上传模块已准备")
        triggerUpload()
    }

    // 已登录且当前没有处理中的上传时，排队处理待上传任务。
    fun triggerUpload() {
        val context = appContext ?: return
        val token = AccountConfig.getInstance().getToken()
        if (token.isNullOrBlank()) {
            return
        }
        // Only the caller that flips the flag from false to true queues a chain. All other callers
        // return, because the running chain will reach their reports.
        if (!uploading.compareAndSet(false, true)) {
            return
        }
        worker.execute {
            runPendingUpload(context)
        }
    }

    // 只清内存中的去重记录，不删除本地未上传任务。
    fun clearInFlight() {
        // Clearing lets previously failed reports be picked again. If a chain is already running,
        // the trigger below returns early, but that chain sees the emptied set at its next
        // selection.
        synchronized(inFlight) {
            inFlight.clear()
        }
        triggerUpload()
    }

    // 记录一条诊断任务，问题类型不在允许列表内时直接忽略。
    fun reportProblem(problemType: String, summary: String) {
        // Types outside PROBLEM_TYPES are dropped without writing anything to the log.
        if (problemType !in PROBLEM_TYPES) {
            return
        }
        DiagnosticLog.recordEvent(
            "页面加载",
            "生成诊断任务，问题类型=$problemType，说明=$summary"
        )
        // Creating the report on the worker keeps the disk write off the caller's thread and
        // orders it with the upload chain's steps.
        worker.execute {
            createReportTask(problemType, summary)
        }
    }

    private fun createReportTask(problemType: String, summary: String) {
        val task = DiagnosticLog.createPendingReport(
            problemType,
            System.currentTimeMillis(),
            summary,
            null
        )
        // If no report could be created, no upload is triggered for this call.
        if (task == null) {
            DiagnosticLog.recordEvent("网络状态", "创建诊断上传任务失败，问题类型=$problemType")
            return
        }
        triggerUpload()
    }

    /**
     * Always runs on the worker thread. Each exit either clears uploading or leads, through the
     * callbacks, to another call of this method, so the flag is never left set with no chain
     * running.
     */
    private fun runPendingUpload(context: Context) {
        val currentToken = AccountConfig.getInstance().getToken()
        if (currentToken.isNullOrBlank()) {
            uploading.set(false)
            return
        }
        // Takes the first match in the order listPendingReports returns. Reports of disallowed
        // types, or already in inFlight, are passed over but not deleted.
        val nextTask = DiagnosticLog.listPendingReports().firstOrNull { task ->
            task.problemType in PROBLEM_TYPES && synchronized(inFlight) { task.file.name !in inFlight }
        }
        if (nextTask == null) {
            uploading.set(false)
            return
        }
        // The report is marked before packing, so a failing archive is not retried over and over
        // within the same chain.
        synchronized(inFlight) {
            inFlight.add(nextTask.file.name)
        }
        val archive = try {
            createArchive(context, nextTask)
        } catch (e: Throwable) {
            DiagnosticLog.recordException(
                "网络状态",
                "生成诊断压缩包失败，任务=${nextTask.file.name}",
                e
            )
            null
        }
        // The task's name stays in inFlight, so the re-posted run moves on to the next report and
        // uploading stays set. Re-posting to the worker, instead of calling directly, makes each
        // attempt a separate worker job.
        if (archive == null || !archive.exists()) {
            worker.execute { runPendingUpload(context) }
            return
        }
        val token = AccountConfig.getInstance().getToken().orEmpty()
        val uid = AccountConfig.getInstance().getUid().orEmpty()
        // Without a session, the archive is discarded and the name leaves inFlight. The next
        // trigger after login can then pick the same report again.
        if (uid.isBlank() || token.isBlank()) {
            archive.delete()
            synchronized(inFlight) {
                inFlight.remove(nextTask.file.name)
            }
            uploading.set(false)
            return
        }
        // For example, a crash report with archive a.zip gives /androidLog/demoapp/<yyyyMMdd of
        // occurredAt>/crash/a.zip.
        val remotePath = buildUploadPath(nextTask, archive.name)
        val uploadTask = UploadTask(context, nextTask, archive, uid, token)
        // 申请上传地址前先挂上超时保护，回调迟迟不来时也能收口。
        uploadTask.timeoutFuture = timeoutScheduler.schedule(
            { onUploadTimeout(uploadTask) },
            UPLOAD_TIMEOUT_SECONDS,
            TimeUnit.SECONDS
        )
        // The second callback argument is not used. Exceptions thrown while making the request
        // finish the task through completeUpload, just like a callback failure would.
        try {
            FileUploadModel.getInstance().uploadFileWithoutSideEffects(
                "app_log",
                remotePath
            ) { url, path -> uploadArchive(uploadTask, archive, remotePath, url, path) }
        } catch (e: Throwable) {
            completeUpload(
                uploadTask,
                uploaded = false,
                message = "诊断日志申请上传地址异常，已保留待上传任务",
                throwable = e
            )
        }
    }

    /**
     * Runs on the timeout thread. Once it has finished the task, a late address callback or upload
     * result finds uploadingFlag set and does nothing.
     */
    private fun onUploadTimeout(task: UploadTask) {
        completeUpload(
            task,
            uploaded = false,
            message = "诊断日志上传超时，已保留待上传任务",
            throwable = null
        )
    }

    /**
     * The captured uid and token must still match the account. If the user changed or logged out,
     * nothing is uploaded under the old identity.
     */
    private fun uploadArchive(task: UploadTask, archive: File, remotePath: String, url: String?, path: String?) {
        if (task.uploadingFlag.get()) {
            return
        }
        if (!isSessionValid(task.uid, task.token)) {
            completeUpload(task, uploaded = false, message = "登录状态已变化，本次诊断上传已停止", throwable = null)
            return
        }
        if (url.isNullOrBlank()) {
            completeUpload(task, uploaded = false, message = "诊断日志申请上传地址失败，已保留待上传任务", throwable = null)
            return
        }
        try {
            // This is checked again just before the upload starts, because the timeout may have
            // finished the task during the checks above.
            if (task.uploadingFlag.get()) {
                return
            }
            FileUploadModel.getInstance().uploadLocalFile(
                url,
                archive.absolutePath,
                UploadResultCallback(task, remotePath)
            )
        } catch (e: Throwable) {
            completeUpload(task, uploaded = false, message = "诊断日志上传调用失败，已保留待上传任务", throwable = e)
        }
    }

    /**
     * Success and error both go through completeUpload, so a result that arrives after the timeout
     * is ignored. The path given to onSuccess is not used; the message logs the requested
     * remotePath.
     */
    private class UploadResultCallback(
        private val task: UploadTask,
        private val remotePath: String
    ) : FileUploadModel.UploadCallback {
        override fun onSuccess(path: String?) {
            completeUpload(task, uploaded = true, message = "诊断日志上传成功，远端路径=$remotePath", throwable = null)
        }

        override fun onError() {
            completeUpload(task, uploaded = false, message = "诊断日志上传失败，已保留待上传任务", throwable = null)
        }
    }

    /**
     * The compareAndSet lets exactly one outcome win per task. cancel(false) does not interrupt a
     * timeout that is already running; that timeout then fails the compareAndSet and returns. The
     * rest of the work is handed to the worker, so it stays in order with other worker jobs
     * whatever thread called here.
     */
    private fun completeUpload(task: UploadTask, uploaded: Boolean, message: String, throwable: Throwable?) {
        if (!task.uploadingFlag.compareAndSet(false, true)) {
            return
        }
        task.timeoutFuture?.cancel(false)
        worker.execute {
            finishUpload(uploaded, task, throwable, message)
        }
    }

    /**
     * Only success deletes the pending report. After a failure the report stays on disk, but its
     * name stays in inFlight, so it is retried only after clearInFlight or in a new process. The
     * chain continues directly here because this already runs on the worker.
     */
    private fun finishUpload(uploaded: Boolean, task: UploadTask, throwable: Throwable?, message: String) {
        val archive = task.archive
        if (uploaded) {
            DiagnosticLog.deletePendingReport(task.report)
        }
        if (archive.exists()) {
            archive.delete()
        }
        if (throwable == null) {
            DiagnosticLog.recordEvent("网络状态", message)
        } else {
            DiagnosticLog.recordException("网络状态", message, throwable)
        }
        runPendingUpload(task.context)
    }

    /**
     * Waits a bounded time for DiagnosticLog's writer before reading log files. Failing to create
     * the directory throws through error(), which runPendingUpload catches. An older archive with
     * the same name is replaced.
     */
    private fun createArchive(context: Context, report: DiagnosticLog.PendingReport): File {
        DiagnosticLog.waitForWriter(800L)
        val archiveDir = File(context.cacheDir, "diagnostic_upload")
        if (!archiveDir.exists() && !archiveDir.mkdirs()) {
            error("无法创建诊断压缩目录")
        }
        val archiveFile = File(archiveDir, buildZipName(report))
        if (archiveFile.exists()) {
            archiveFile.delete()
        }
        // Uses all runtime slices of the report's session. report.runtimeFile is used only when
        // there are no slices.
        val runtimeSlices = DiagnosticLog.getSessionRuntimeFiles(report.sessionId)
        val runtimeLogContent = buildRuntimeLog(runtimeSlices, report.runtimeFile)
        val userInfo = buildUserInfo(report)
        val enterpriseInfo = buildEnterpriseInfo(report)
        val deviceInfo = buildDeviceInfo(context, report)
        val summaryText = buildSummaryText(context, report)
        ZipOutputStream(archiveFile.outputStream()).use { zipOutputStream ->
            // 用固定顺序写入，保证技术同学打开压缩包后就能先看到关键摘要。
            addTextEntry(zipOutputStream, "先看这里.txt", summaryText)
            addTextEntry(zipOutputStream, "账号与设备信息/用户信息.txt", userInfo)
            addTextEntry(zipOutputStream, "账号与设备信息/企业信息.txt", enterpriseInfo)
            addTextEntry(zipOutputStream, "账号与设备信息/手机与应用版本.txt", deviceInfo)
            // The full log always gets an entry, with placeholder text when it is blank. Each
            // filtered log gets an entry only if some line carries its tag.
            addTextEntry(zipOutputStream, "运行日志/完整运行过程.log", runtimeLogContent.ifBlank { "暂无运行过程记录\n" })
            addFilteredLog(zipOutputStream, runtimeLogContent, "应用启动", "运行日志/应用启动.log")
            addFilteredLog(zipOutputStream, runtimeLogContent, "远程配置", "运行日志/远程配置.log")
            addFilteredLog(zipOutputStream, runtimeLogContent, "登录状态", "运行日志/登录状态.log")
            addFilteredLog(zipOutputStream, runtimeLogContent, "IM连接", "运行日志/IM连接.log")
            addFilteredLog(zipOutputStream, runtimeLogContent, "数据库状态", "运行日志/数据库状态.log")
            addFilteredLog(zipOutputStream, runtimeLogContent, "页面加载", "运行日志/页面加载.log")
            addFilteredLog(zipOutputStream, runtimeLogContent, "用户操作", "运行日志/用户操作.log")
            addFilteredLog(zipOutputStream, runtimeLogContent, "推送状态", "运行日志/推送状态.log")
            addFilteredLog(zipOutputStream, runtimeLogContent, "音视频状态", "运行日志/音视频状态.log")
            // 网络日志开启时写入最近的请求记录，关闭时写一份说明。
            if (NetworkLogger.isLoggingEnabled()) {
                val networkLogs = NetworkLogger.readAllLogs().ifBlank { "网络日志已开启，但暂无记录\n" }
                addTextEntry(zipOutputStream, "网络日志/最近网络请求.log", networkLogs)
            } else {
                addTextEntry(zipOutputStream, "网络日志/网络日志状态.txt", "完整网络请求日志未开启。\n")
            }
            // The crash entry is added only when attachmentPath names an existing regular file.
            val crashFile = File(report.attachmentPath)
            if (crashFile.exists() && crashFile.isFile) {
                addFileEntry(zipOutputStream, "崩溃日志/崩溃详情.log", crashFile)
            }
            addTextEntry(zipOutputStream, "技术信息/日志基本信息.json", buildMetadataJson(context, report))
        }
        return archiveFile
    }

    /**
     * Blank fields get fixed placeholders, and each part is sanitized. For example, manufacturer
     * "Foo" with model "X 1" joins to "FooX 1", and the device part becomes "FooX_1".
     */
    private fun buildZipName(report: DiagnosticLog.PendingReport): String {
        val occurredAt = formatTime(report.occurredAt, "yyyyMMddHHmmss")
        val problemType = sanitizeFileName(report.problemType.ifBlank { "unknownError" })
        val enterpriseCode = sanitizeFileName(report.enterpriseCode.ifBlank { "未知企业码" })
        val loginAccount = sanitizeFileName(report.loginAccount.ifBlank { "未登录" })
        val nickname = sanitizeFileName(report.nickname.ifBlank { "未知用户" })
        val deviceName = sanitizeFileName(listOf(report.manufacturer, report.model).filter { it.isNotBlank() }.joinToString("").ifBlank { "未知设备" })
        return "${occurredAt}_${problemType}_${enterpriseCode}_${loginAccount}_${nickname}_${deviceName}.zip"
    }

    private fun buildUserInfo(report: DiagnosticLog.PendingReport): String {
        return buildString {
            append("登录账号：").append(report.loginAccount.ifBlank { "未登录" }).append('\n')
            append("用户昵称：").append(report.nickname.ifBlank { "未知用户" }).append('\n')
            append("用户ID：").append(report.uid.ifBlank { "未知" }).append('\n')
        }
    }

    private fun buildEnterpriseInfo(report: DiagnosticLog.PendingReport): String {
        return "企业码：${report.enterpriseCode.ifBlank { "未知企业码" }}\n"
    }

    private fun buildDeviceInfo(context: Context, report: DiagnosticLog.PendingReport): String {
        return buildString {
            append("手机品牌：").append(report.manufacturer.ifBlank { Build.MANUFACTURER }).append('\n')
            append("手机型号：").append(report.model.ifBlank { Build.MODEL }).append('\n')
            append("系统版本：Android ").append(report.androidVersion.ifBlank { Build.VERSION.RELEASE }).append('\n')
            append("应用版本：").append(report.appVersion.ifBlank { getVersionName(context) }).append('\n')
            append("版本号：").append(report.versionCode.ifBlank { getVersionCode(context).toString() }).append('\n')
            append("安装渠道：").append(report.channel.ifBlank { getChannel(context) }).append('\n')
            append("进程：").append(report.processName.ifBlank { "main" }).append('\n')
        }
    }

    /**
     * Files are joined in list order, and a path that appears twice is read only once. A file that
     * cannot be read adds an empty string and does not abort the archive.
     */
    private fun buildRuntimeLog(files: List<File>, fallbackPath: String?): String {
        val allFiles = files.toMutableList()
        if (allFiles.isEmpty() && !fallbackPath.isNullOrBlank()) {
            val fallbackFile = File(fallbackPath)
            if (fallbackFile.exists()) {
                allFiles.add(fallbackFile)
            }
        }
        return buildString {
            allFiles.distinctBy { it.absolutePath }.forEach { file ->
                append(runCatching { file.readText(StandardCharsets.UTF_8) }.getOrDefault(""))
            }
        }
    }

    /**
     * Blank report fields are filled with values read when the archive is packed. These can differ
     * from the device and app state when the problem happened.
     */
    private fun buildSummaryText(context: Context, report: DiagnosticLog.PendingReport): String {
        return buildString {
            append("应用名称：").append(getAppName(context)).append('\n')
            append("问题类型：").append(problemTypeLabel(report.problemType)).append('\n')
            append("发生时间：").append(formatTime(report.occurredAt, "yyyy-MM-dd HH:mm:ss")).append('\n')
            append('\n')
            append("企业码：").append(report.enterpriseCode.ifBlank { "未知企业码" }).append('\n')
            append("登录账号：").append(report.loginAccount.ifBlank { "未登录" }).append('\n')
            append("用户昵称：").append(report.nickname.ifBlank { "未知用户" }).append('\n')
            append("用户ID：").append(report.uid.ifBlank { "未知" }).append('\n')
            append('\n')
            append("手机品牌：").append(report.manufacturer.ifBlank { Build.MANUFACTURER }).append('\n')
            append("手机型号：").append(report.model.ifBlank { Build.MODEL }).append('\n')
            append("系统版本：Android ").append(report.androidVersion.ifBlank { Build.VERSION.RELEASE }).append('\n')
            append("应用版本：").append(report.appVersion.ifBlank { getVersionName(context) })
                .append("（code ")
                .append(report.versionCode.ifBlank { getVersionCode(context).toString() })
                .append("）").append('\n')
            append("安装渠道：").append(report.channel.ifBlank { getChannel(context) }).append('\n')
            append('\n')
            append("自动检查结果：").append('\n')
            append(report.summary.ifBlank { "暂未自动识别具体原因。" }).append('\n')
            append('\n')
            append("如需进一步排查，请将整个压缩包提供给技术人员。").append('\n')
        }
    }

    /**
     * Account fields are written raw, so blanks stay blank. Device and version fields fall back
     * like the text files do. The output is indented by 2 spaces.
     */
    private fun buildMetadataJson(context: Context, report: DiagnosticLog.PendingReport): String {
        val json = JSONObject()
        json.put("problem_type", report.problemType)
        json.put("occurred_at", formatTime(report.occurredAt, "yyyy-MM-dd HH:mm:ss"))
        json.put("enterprise_code", report.enterpriseCode)
        json.put("login_account", report.loginAccount)
        json.put("nickname", report.nickname)
        json.put("uid", report.uid)
        json.put("manufacturer", report.manufacturer.ifBlank { Build.MANUFACTURER })
        json.put("model", report.model.ifBlank { Build.MODEL })
        json.put("android_version", report.androidVersion.ifBlank { Build.VERSION.RELEASE })
        json.put("app_version", report.appVersion.ifBlank { getVersionName(context) })
        json.put("version_code", report.versionCode.ifBlank { getVersionCode(context).toString() })
        json.put("channel", report.channel.ifBlank { getChannel(context) })
        json.put("session_id", report.sessionId)
        json.put("process_name", report.processName)
        return json.toString(2)
    }

    /**
     * Unknown types come back unchanged as their own label.
     */
    private fun problemTypeLabel(problemType: String): String {
        return when (problemType) {
            "crash" -> "应用闪退"
            "homeEmpty" -> "首页无数据"
            "initError" -> "启动初始化失败"
            "anrError" -> "应用卡死"
            "networkError" -> "网络异常"
            "messageError" -> "消息异常"
            "pushError" -> "推送异常"
            "callError" -> "音视频异常"
            "manualUpload" -> "用户主动上传"
            else -> problemType
        }
    }

    private fun buildUploadPath(report: DiagnosticLog.PendingReport, zipName: String): String {
        val dateDir = formatTime(report.occurredAt, "yyyyMMdd")
        // Types outside PROBLEM_TYPES go under unknownError, although runPendingUpload only
        // selects allowed types.
        val problemDir = if (report.problemType in PROBLEM_TYPES) report.problemType else "unknownError"
        return "/androidLog/demoapp/$dateDir/$problemDir/$zipName"
    }

    private fun getAppName(context: Context): String {
        return try {
            context.applicationInfo.loadLabel(context.packageManager).toString()
        } catch (_: Throwable) {
            "示例应用"
        }
    }

    private fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        } catch (_: Throwable) {
            ""
        }
    }

    /**
     * Any failure while reading package info gives 0.
     */
    private fun getVersionCode(context: Context): Long {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        } catch (_: Throwable) {
            0L
        }
    }

    /**
     * Looks up the string resource named app_channel by name. An id of 0 means it is not defined,
     * which gives "unknown".
     */
    @Suppress("DEPRECATION")
    private fun getChannel(context: Context): String {
        return try {
            val resId = context.resources.getIdentifier("app_channel", "string", context.packageName)
            if (resId == 0) "unknown" else context.getString(resId)
        } catch (_: Throwable) {
            "unknown"
        }
    }

    /**
     * Each run of path separators, reserved file-name characters or whitespace becomes one
     * underscore. For example, " a b/c " is trimmed to "a b/c" and becomes "a_b_c". Blank input
     * becomes 未知.
     */
    private fun sanitizeFileName(name: String): String {
        return name.trim().replace(Regex("[\\\\/:*?\"<>|\\s]+"), "_").ifBlank { "未知" }
    }

    /**
     * A time of 0 or less formats the current time instead. A new SimpleDateFormat is made per
     * call because instances are not thread-safe, and Locale.US keeps the digits ASCII.
     */
    private fun formatTime(time: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.US).format(Date(if (time > 0) time else System.currentTimeMillis()))
    }

    /**
     * Returns true only if a token is present and both uid and token still equal the values
     * captured when the task was created.
     */
    private fun isSessionValid(uid: String, token: String): Boolean {
        return !AccountConfig.getInstance().getToken().isNullOrBlank()
            && AccountConfig.getInstance().getUid() == uid
            && AccountConfig.getInstance().getToken() == token
    }

    private fun addTextEntry(zipOutputStream: ZipOutputStream, name: String, content: String) {
        zipOutputStream.putNextEntry(ZipEntry(name))
        zipOutputStream.write(content.toByteArray(StandardCharsets.UTF_8))
        zipOutputStream.closeEntry()
    }

    /**
     * For example, tag IM连接 keeps only the lines containing "[IM连接]". Matching is by substring
     * anywhere in the line.
     */
    private fun addFilteredLog(zipOutputStream: ZipOutputStream, runtimeLogContent: String, tag: String, entryName: String) {
        val marker = "[$tag]"
        val filtered = runtimeLogContent.lineSequence()
            .filter { it.contains(marker) }
            .joinToString("\n")
        if (filtered.isNotBlank()) {
            addTextEntry(zipOutputStream, entryName, filtered + '\n')
        }
    }

    /**
     * Streams the file into the entry and closes only the file's input stream. The zip stream
     * stays open for the next entries.
     */
    private fun addFileEntry(zipOutputStream: ZipOutputStream, entryName: String, file: File) {
        zipOutputStream.putNextEntry(ZipEntry(entryName))
        file.inputStream().buffered().use { input ->
            input.copyTo(zipOutputStream)
        }
        zipOutputStream.closeEntry()
    }

    // 一次上传所需的上下文，以及收口标记和超时任务。
    private class UploadTask(
        val context: Context,
        val report: DiagnosticLog.PendingReport,
        val archive: File,
        val uid: String,
        val token: String
    ) {
        // 标记当前任务是否已经收口，保证只收口一次。
        val uploadingFlag = AtomicBoolean(false)
        /**
         * Assigned on the worker before the upload request is sent, and read in completeUpload on
         * whichever thread finishes the task.
         */
        @Volatile
        var timeoutFuture: ScheduledFuture<*>? = null
    }
}
