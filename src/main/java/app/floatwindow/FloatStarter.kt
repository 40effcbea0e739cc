/*
 * Builds and shows a floating window described by a mutable FloatConfig. checkPermissionAndShow is
 * the entry point. It rejects a missing layout, and shows the window directly for CURRENT_ACTIVITY
 * windows or when PermissionUtils.checkPermission passes. Otherwise it hands the request to
 * PermissionHelper, which needs an Activity context. show creates the window only if its tag is
 * not already in FloatManager.tags, and reports a duplicate tag through the callback.
 */
package app.floatwindow

import android.app.Activity
import android.content.Context
import floatconfig.FloatConfig
import floatcore.FloatCreateListener
import floatcore.FloatCreator
import floatcore.FloatManager
import floatpermission.PermissionHelper
import floatpermission.PermissionUtils
import wkrtc.floating.ShowPattern

class FloatStarter constructor(context: Context) {

    val context: Context = context
    val config: FloatConfig = FloatConfig()

    fun show() {
        // A null tag becomes "default" and is written back, so FloatCreator receives the same key
        // that was checked.
        val tag = config.tag ?: "default"
        config.tag = tag
        if (!FloatManager.tags.containsKey(tag)) {
            val creator = FloatCreator(context, config)
            creator.create(FloatCreateListener(config, creator))
        } else {
            config.callback?.createdResult(false, "Tag exception. You need to set different EasyFloat tag.", null)
        }
    }

    // Reports the error to the callback; configuration errors are thrown as well.
    fun showError(msg: String) {
        this.config.callback?.let {
            it.createdResult(false, msg, null)
        }
        // Only these three messages throw after the callback runs. The Request Permission context
        // message is only reported.
        when (msg) {
            "No layout exception. You need to set up the layout file.",
            "Context exception. Activity float need to pass in a activity context.",
            "Uninitialized exception. You need to initialize in the application." -> throw Exception(msg)
        }
    }

    fun checkPermissionAndShow() {
        if (config.layout == null) {
            showError("No layout exception. You need to set up the layout file.")
            return
        }
        if (config.showPattern == ShowPattern.CURRENT_ACTIVITY) {
            show()
            return
        }
        if (PermissionUtils.checkPermission(context)) {
            show()
            return
        }
        val context = this.context
        if (context is Activity) {
            PermissionHelper.request(context, this)
        } else {
            showError("Context exception. Request Permission need to pass in a activity context.")
        }
    }
}
