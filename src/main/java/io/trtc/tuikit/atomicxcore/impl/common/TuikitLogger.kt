/*
 * Sends log lines, tagged with a fixed module and file name, to the TRTC SDK as a "TuikitLog"
 * experimental API call. Every convenience method ends in sendLog(level, message). That method
 * needs an application context and serializes the entry to JSON before handing it over.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import android.content.Context
import android.util.Log
import com.tencent.liteav.base.ContextUtils
import com.tencent.trtc.TRTCCloud
import org.json.JSONException
import org.json.JSONObject

class TuikitLogger(private val module: String, private val file: String) {

    fun logInfo(message: String) {
        sendLog(0, message)
    }

    // Levels: 0 info, 1 warning, 2 error.
    fun log(level: Int, message: String) = sendLog(level, message)
    fun sendLog(message: String) = sendLog(0, message)
    fun info(message: String) = sendLog(0, message)
    fun appendLog(message: String) = sendLog(0, message)
    fun warn(message: String) = sendLog(1, message)
    fun error(message: String) = sendLog(2, message)

    fun sendLog(level: Int, message: String) {
        val currentModule = module
        val currentFile = file
        // Resolves the application context and asks the native layer to set it up once if it is
        // still null. Without a context no TRTCCloud instance can be obtained, so the message is
        // dropped with no output at all.
        var appContext = ContextUtils.getApplicationContext()
        if (appContext == null) {
            ContextUtils.initContextFromNative("liteav")
            appContext = ContextUtils.getApplicationContext()
        }
        if (appContext == null) {
            return
        }
        try {
            val apiParams = JSONObject().apply {
                put("level", level)
                put("message", message)
                put("module", currentModule)
                put("file", currentFile)
                // The line is always 0 because no caller position is captured.
                put("line", 0)
            }
            val callExpApi = JSONObject().apply {
                put("api", "TuikitLog")
                put("params", apiParams)
            }
            TRTCCloud.sharedInstance(appContext).callExperimentalAPI(callExpApi.toString())
        } catch (e: JSONException) {
            Log.e("TuikitLog-log", e.toString())
        }
    }
}
