package com.sylavio.com

import android.app.Activity
import com.chat.base.utils.DiagnosticLog

/** Starts the app's parts once the enterprise config is applied. */
object AppInitManager {
    private var firstActionSeen = false

    fun initialize(activity: Activity, config: ServerConfigManager.Config) {
        DiagnosticLog.init(activity)
    }

    fun onFirstUserAction(activity: Activity) {
        if (firstActionSeen) return
        firstActionSeen = true
        DiagnosticLog.record("应用启动", "用户首次操作：${activity.javaClass.simpleName}")
    }
}
