/*
 * Shows the text of a crash log file whose path arrives in the "log_path" extra, and lets the user
 * copy it with the caption's right-hand button. initData reads the file once into logContent, and
 * rightLayoutClick copies that same string, so copying works only after initData has found and
 * read a non-empty file.
 */
package com.chat.uikit.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import app.ui.binding.CaptionBinding
import com.chat.base.base.WKBaseActivity
import com.chat.base.utils.ToastHelper
import app.resources.ResourceIds
import java.io.File

/**
 * 崩溃日志详情页
 */
class CrashLogDetailActivity : WKBaseActivity<CaptionBinding>() {

    companion object

    /**
     * Stays empty when the path is missing, the file is absent or reading fails, so the copy
     * button then does nothing.
     */
    private var logContent = ""

    override fun getViewBinding(): CaptionBinding {
        return CaptionBinding.inflate(layoutInflater)
    }

    override fun setTitle(titleTv: TextView?) {
        titleTv?.setText(ResourceIds.crashLog)
    }

    override fun getRightTvText(textView: TextView?): String {
        return getString(ResourceIds.copy)
    }

    override fun initData() {
        val path = intent.getStringExtra("log_path")
        if (path.isNullOrBlank()) {
            wkVBinding.captionText.setText(ResourceIds.crashLogMissing)
            return
        }

        val file = File(path)
        if (!file.exists() || !file.isFile) {
            wkVBinding.captionText.setText(ResourceIds.crashLogMissing)
            return
        }

        // Any read error is swallowed and gives an empty string, which shows the empty-log text
        // instead of crashing.
        logContent = runCatching { file.readText(Charsets.UTF_8) }.getOrDefault("")
        wkVBinding.captionText.setText(if (logContent.isEmpty()) getString(ResourceIds.crashLogEmpty) else logContent)
    }

    override fun rightLayoutClick() {
        // Blank or whitespace-only content is not copied, and no toast is shown.
        if (logContent.isBlank()) return
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(ResourceIds.crashLog), logContent))
        ToastHelper.getInstance().show(getString(ResourceIds.copied))
    }
}
