package com.sylavio.com

import android.app.Application
import com.chat.base.utils.ActivityManager
import com.chat.base.utils.DiagnosticLog
import core.ChatConfigHolder

/** The application: hands its context to the settings and config holders and starts the diagnostic log. */
class ChatApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        DiagnosticLog.init(this)
        ChatConfigHolder.getInstance().attach(this)
        registerActivityLifecycleCallbacks(ActivityManager.getInstance())
    }
}
