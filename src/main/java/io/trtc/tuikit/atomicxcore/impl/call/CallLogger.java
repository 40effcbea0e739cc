/*
 * Sends a call-module log line to the TRTC engine as a TuikitLog experimental-API request. The
 * request packs the level, the message, a fixed module tag and the source file and line of one
 * stack frame into JSON. The shared TRTCCloud instance needs the application context, so the
 * context is set up from native code first if it is missing.
 */
package io.trtc.tuikit.atomicxcore.impl.call;

import android.content.Context;
import android.util.Log;

import com.tencent.liteav.base.ContextUtils;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logger for call-related operations.
 */
public abstract class CallLogger {
    public static void log(int level, String message) {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            ContextUtils.initContextFromNative("liteav");
            context = ContextUtils.getApplicationContext();
        }
        // If the context is still null after the native setup attempt, the message is dropped
        // without any error.
        if (context == null) {
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("level", level);
            params.put("message", message);
            params.put("module", "call_state");

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String fileName = stackTrace.length >= 6 ? stackTrace[5].getFileName() : null;
            params.put("file", fileName != null ? fileName : "");

            StackTraceElement[] lineTrace = Thread.currentThread().getStackTrace();
            int lineNumber = lineTrace.length >= 6 ? lineTrace[5].getLineNumber() : 0;
            params.put("line", lineNumber);

            JSONObject callExperimentalAPI = new JSONObject();
            callExperimentalAPI.put("api", "TuikitLog");
            callExperimentalAPI.put("params", params);

            TRTCCloud.sharedInstance(context).callExperimentalAPI(callExperimentalAPI.toString());
        } catch (JSONException e) {
            Log.e("Logger", e.toString());
        }
    }
}
