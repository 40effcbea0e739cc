/*
 * Routes exception suppression to Throwable.addSuppressed when the Android SDK level, read by
 * reflection, is at least 19 or unknown. Otherwise it falls back to the FailureHandler default.
 */
package app.compat

import platform.FailureHandler

abstract class SuppressingFailureHandler : FailureHandler() {
    override fun suppressException(cause: Throwable, exception: Throwable) {
        if (isApiAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.suppressException(cause, exception)
        }
    }

    private fun isApiAtLeast(level: Int): Boolean {
        val sdk = AndroidVersion.sdkVersion
        // A null level counts as new enough, for example on a plain JVM where android.os.Build
        // cannot be loaded.
        return sdk == null || sdk >= level
    }

    private object AndroidVersion {
        // Build.VERSION.SDK_INT read reflectively; null when it is unavailable or not positive.
        val sdkVersion: Int? = run {
            runCatching {
                val buildClass = Class.forName("android.os.Build\$VERSION")
                (buildClass.getField("SDK_INT").get(null) as? Int)
                    ?.takeIf { it > 0 }
            }.getOrNull()
        }
    }
}
