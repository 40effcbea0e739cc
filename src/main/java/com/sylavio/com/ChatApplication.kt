package com.sylavio.com

import android.app.Application
import com.chat.base.utils.ActivityManager
import core.ChatConfigHolder

/** The application: hands its context to the settings and config holders. */
class ChatApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ChatConfigHolder.getInstance().attach(this)
        registerActivityLifecycleCallbacks(ActivityManager.getInstance())
    }
}
