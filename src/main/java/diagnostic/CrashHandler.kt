package diagnostic

import android.content.Context
import com.chat.base.utils.DiagnosticLog
import java.io.File

/**
 * The app's uncaught-exception handler: writes the stack trace to files/crash/crash-<time>.log,
 * creates a pending crash report with that file as its attachment (the next diagnostics upload
 * sends it), then hands the exception on to the handler it replaced.
 */
object CrashHandler : Thread.UncaughtExceptionHandler {
    @Volatile
    private var crashDir: File? = null
    private var previous: Thread.UncaughtExceptionHandler? = null

    /** Each app start calls this; the handler is set once and only its folder follows the context. */
    fun install(context: Context) {
        crashDir = File(context.filesDir, "crash")
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current !== this) {
            previous = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    /** The newest crash file (names carry the time), or null when the app has not crashed. */
    fun latestFile(context: Context): File? {
        return File(context.filesDir, "crash").listFiles()?.maxByOrNull { it.name }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val dir = crashDir ?: return
            dir.mkdirs()
            val occurredAt = System.currentTimeMillis()
            val file = File(dir, "crash-$occurredAt.log")
            file.writeText("线程：${thread.name}\n${throwable.stackTraceToString()}", Charsets.UTF_8)
            DiagnosticLog.createPendingReport("crash", occurredAt, throwable.toString(), file)
        } finally {
            previous?.uncaughtException(thread, throwable)
        }
    }
}
