/*
 * Debug settings screen that toggles network logging and call-debug flags, lists network log files
 * and shows live call statistics. Call-related state is read and changed only through string-keyed
 * invocations on the action dispatcher. When a result has the wrong type, it falls back to false,
 * empty or a placeholder text. The chosen log file name in selectedKey outlives each rebuild of
 * the chip row, and refreshLogList re-reads the file list and the chosen content every time. A
 * main-thread ticker refreshes statistics once per second, but only between onResume and onPause.
 */
package com.chat.uikit.setting

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.binding.ChatOptionsBinding
import com.chat.base.base.WKBaseActivity
import com.chat.base.utils.DiagnosticLog
import com.chat.base.utils.ToastHelper
import event.EventBus as ActionDispatcher
import app.network.NetworkLogger
import app.resources.R
import app.resources.ResourceIds
import diagnostic.CrashHandler

/**
 * 工程模式页
 */
class EngineeringModeActivity : WKBaseActivity<ChatOptionsBinding>() {

    /**
     * One parsed entry of the quality list: key is sent back with "rtc_debug_set_quality", and
     * label is the chip text.
     */
    private data class QualityOption(
        val key: String,
        val label: String
    )

    /**
     * File name of the log whose content is shown; null means nothing is chosen, and
     * refreshLogList then picks the first file.
     */
    private var selectedKey: String? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself after each run, so it keeps firing every 1000 ms until removeCallbacks stops
     * it.
     */
    private val statsTicker = object : Runnable {
        override fun run() {
            refreshStats()
            handler.postDelayed(this, 1000)
        }
    }

    override fun getViewBinding(): ChatOptionsBinding {
        return ChatOptionsBinding.inflate(layoutInflater)
    }

    override fun setTitle(titleTv: TextView?) {
        titleTv?.setText(ResourceIds.engineeringMode)
    }

    override fun getRightTvText(textView: TextView?): String {
        return getString(ResourceIds.clearLogs)
    }

    override fun initView() {
        // Expired logs are removed before the first list is built, so they never appear as chips.
        NetworkLogger.cleanExpiredLogs()
        ActionDispatcher.getInstance().invoke("rtc_debug_enable", null)
        wkVBinding.switchThree.isChecked = NetworkLogger.isLoggingEnabled()
        wkVBinding.switchOne.isChecked = isOverlayEnabled()
        wkVBinding.switchTwo.isChecked = isForceQualityEnabled()
        refreshQualityOptions()
        refreshStats()
        refreshLogList()
    }

    override fun initListener() {
        wkVBinding.switchThree.setOnCheckedChangeListener { _, isChecked ->
            NetworkLogger.setLoggingEnabled(isChecked)
            refreshLogList()
        }
        wkVBinding.switchOne.setOnCheckedChangeListener { _, isChecked ->
            ActionDispatcher.getInstance().invoke("rtc_debug_set_overlay", isChecked)
        }
        wkVBinding.switchTwo.setOnCheckedChangeListener { _, isChecked ->
            ActionDispatcher.getInstance().invoke("rtc_debug_set_force_quality", isChecked)
            refreshQualityOptions()
        }
        wkVBinding.cardView.setOnClickListener {
            // 手动上传按钮：记录用户操作并请求生成诊断报告
            DiagnosticLog.recordEvent("用户操作", "用户在工程模式主动上传诊断日志")
            ActionDispatcher.getInstance().invoke("diagnostic_create_report", "manualUpload")
            ToastHelper.getInstance().show(getString(ResourceIds.diagnosticUploadRequested))
        }
        findViewById<View>(R.id.chatCrashLog).setOnClickListener {
            // With no crash file the detail page gets no path and shows its missing-log text.
            val intent = Intent(this, CrashLogDetailActivity::class.java)
            CrashHandler.latestFile(this)?.let { intent.putExtra("log_path", it.absolutePath) }
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Removing first keeps repeated resumes from queuing a second ticker chain, which would
        // refresh twice per second.
        handler.removeCallbacks(statsTicker)
        handler.post(statsTicker)
        refreshLogList()
    }

    override fun onPause() {
        // Stops polling statistics while the page is not in the foreground.
        handler.removeCallbacks(statsTicker)
        super.onPause()
    }

    override fun rightLayoutClick() {
        showDialog(getString(ResourceIds.clearLogsConfirm), { buttonIndex ->
            if (buttonIndex == 1) {
                NetworkLogger.deleteLogFiles()
                // Clearing the selection lets refreshLogList fall back to its empty branch or to
                // the first remaining file.
                selectedKey = null
                refreshLogList()
                ToastHelper.getInstance().show(getString(ResourceIds.logsCleared))
            }
        })
    }

    private fun isOverlayEnabled(): Boolean {
        // A missing or non-Boolean result counts as disabled.
        return ActionDispatcher.getInstance().invoke("rtc_debug_overlay_enabled", null) as? Boolean ?: false
    }

    private fun isForceQualityEnabled(): Boolean {
        return ActionDispatcher.getInstance().invoke("rtc_debug_force_quality_enabled", null) as? Boolean ?: false
    }

    private fun refreshQualityOptions() {
        val qualityOptionsRaw = ActionDispatcher.getInstance().invoke("rtc_debug_quality_options", null) as? String
        val currentMode = ActionDispatcher.getInstance().invoke("rtc_debug_quality_mode", null) as? String
        val forceEnabled = isForceQualityEnabled()

        // Example: the raw string "a,Low|b,High" parses into two options. An entry without exactly
        // one comma, such as "c" or "d,x,y", is dropped. A null result gives no options, because
        // "" splits into one entry that has no comma.
        val qualityOptions = (qualityOptionsRaw ?: "")
            .split("|")
            .mapNotNull { entry ->
                val parts = entry.split(",")
                if (parts.size != 2) {
                    null
                } else {
                    QualityOption(parts[0], parts[1])
                }
            }

        // If currentMode matches no key, the label falls back to "自动".
        val selectedLabel = qualityOptions.firstOrNull { it.key == currentMode }?.label ?: "自动"
        wkVBinding.labelOne.text = if (forceEnabled) {
            "当前：$selectedLabel（弱网优先保清晰）"
        } else {
            "当前：自动（SDK 自适应）"
        }
        // Chips are rebuilt from scratch on every refresh, so their colors follow the current
        // mode.
        wkVBinding.rowTwo.removeAllViews()
        qualityOptions.forEach { option ->
            val isSelected = option.key == if (forceEnabled) currentMode else "auto"
            val chip = TextView(this).apply {
                text = option.label
                textSize = 13f
                setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#333333"))
                gravity = Gravity.CENTER
                setPadding(dp(14), 0, dp(14), 0)
                background = buildChipBackground(isSelected)
                setOnClickListener {
                    ActionDispatcher.getInstance().invoke("rtc_debug_set_quality", option.key)
                    // Re-reading after the set call repaints the chips from the mode the
                    // dispatcher now reports, not from the clicked key.
                    refreshQualityOptions()
                    refreshStats()
                    ToastHelper.getInstance().show("已切换到${option.label}")
                }
            }
            wkVBinding.rowTwo.addView(
                chip,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dp(32)
                ).apply {
                    marginEnd = dp(8)
                }
            )
        }
    }

    private fun refreshStats() {
        val statsText = ActionDispatcher.getInstance().invoke("rtc_debug_stats", null) as? String
        // Null or blank statistics show the "暂无通话统计" placeholder.
        wkVBinding.labelFour.text = if (statsText.isNullOrBlank()) "暂无通话统计" else statsText
    }

    private fun refreshLogList() {
        val logFiles = NetworkLogger.getLogFiles()

        // With no files, the selection is reset and the list and its scroll area are hidden.
        if (logFiles.isEmpty()) {
            selectedKey = null
            wkVBinding.labelThree.visibility = View.GONE
            wkVBinding.scrollView.visibility = View.GONE
            wkVBinding.rowOne.removeAllViews()
            wkVBinding.labelTwo.text = getString(ResourceIds.noLogContent)
            return
        }

        val selected = selectedKey
        // The stored selection is kept only if that file is still listed; otherwise the first file
        // becomes selected, for example after the chosen file was deleted or expired.
        if (selected != null && logFiles.any { it.fileName == selected }) {
            populateLogList(logFiles)
            val content = NetworkLogger.readLogByName(selected)
            wkVBinding.labelTwo.text = if (content.isBlank()) getString(ResourceIds.noLogContent) else content
        } else {
            val first = logFiles.first().fileName
            selectedKey = first
            populateLogList(logFiles)
            val content = NetworkLogger.readLogByName(first)
            wkVBinding.labelTwo.text = if (content.isBlank()) getString(ResourceIds.noLogContent) else content
        }
    }

    private fun populateLogList(logFiles: List<NetworkLogger.LogFileInfo>) {
        wkVBinding.labelThree.visibility = View.VISIBLE
        wkVBinding.scrollView.visibility = View.VISIBLE
        wkVBinding.rowOne.removeAllViews()

        logFiles.forEach { logFile ->
            val isSelected = logFile.fileName == selectedKey
            val chip = TextView(this).apply {
                text = "${logFile.displayName}  ${formatSize(logFile.size)}"
                textSize = 13f
                setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#333333"))
                gravity = Gravity.CENTER
                setPadding(dp(12), 0, dp(12), 0)
                background = buildChipBackground(isSelected)
                setOnClickListener {
                    // Clicking updates the selection and then rebuilds the whole list, which also
                    // reloads the chosen file's content.
                    selectedKey = logFile.fileName
                    refreshLogList()
                }
            }
            wkVBinding.rowOne.addView(
                chip,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dp(32)
                ).apply {
                    marginEnd = dp(8)
                }
            )
        }
    }

    private fun formatSize(size: Long): String {
        // Worked examples: 1,572,864 bytes gives "1.5MB", and 5,000 bytes gives "4KB". Anything
        // under 1024 bytes, including 0, shows "1KB", because the integer quotient is raised to at
        // least 1.
        return if (size >= 1024 * 1024) {
            String.format("%.1fMB", size / 1024f / 1024f)
        } else {
            "${(size / 1024).coerceAtLeast(1L)}KB"
        }
    }

    private fun buildChipBackground(selected: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            cornerRadius = dp(16).toFloat()
            setColor(if (selected) Color.parseColor("#2F80ED") else Color.WHITE)
            // Unselected chips get a border 1 pixel wide, because the stroke width is given in
            // pixels, not dp.
            if (!selected) {
                setStroke(1, Color.parseColor("#E5E8EC"))
            }
        }
    }

    private fun dp(value: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 14 dp at density
        // 2.75 is 38.5 + 0.5 = 39 px.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }
}
