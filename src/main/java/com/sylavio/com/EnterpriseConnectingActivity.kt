/*
 * Shows a three-step progress screen while the saved server config is loaded, applied and the app
 * initialized, then opens login. After initialization, four delayed posts on uiHandler advance the
 * step labels and finally navigate. The connecting flag stops a retry from starting a second
 * sequence. Only showFailure resets it, so retry works only after a missing config. onDestroy
 * removes pending posts so a closed activity never navigates.
 */
package com.sylavio.com

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.login.ui.WKLoginActivity
import databinding.EnterpriseConnectingBinding

class EnterpriseConnectingActivity : WKBaseActivity<EnterpriseConnectingBinding>() {

    /**
     * Stays true after a successful start, since nothing but showFailure clears it.
     */
    private var connecting = false
    private val uiHandler = Handler(Looper.getMainLooper())

    override fun getViewBinding(): EnterpriseConnectingBinding {
        return EnterpriseConnectingBinding.inflate(layoutInflater)
    }

    override fun initView() {
        super.initView()
        wkVBinding.retryButton.setOnClickListener { onRetryClicked(it) }
        startConnection()
    }

    private fun onRetryClicked(view: View) {
        startConnection()
    }

    private fun startConnection() {
        if (connecting) return
        connecting = true
        wkVBinding.retryButton.visibility = View.GONE
        setStepStatuses("进行中", "等待中", "等待中")
        wkVBinding.messageText.text = "正在验证企业码并连接对应服务器"

        // If no config is stored, the failure state is shown and the method returns before any
        // post is scheduled.
        val config = ServerConfigManager.loadConfig(WKSharedPreferencesUtil.getInstance())
            ?: run {
                showFailure("未找到服务器配置，请返回重新输入企业码")
                return
            }

        ServerConfigManager.applyConfig(config)
        // Initialization runs before the timers, so the step labels follow elapsed time rather
        // than real connection progress.
        AppInitManager.initialize(this, config)

        // Every delay counts from this moment, not from the previous step: verify done at 0.9 s,
        // connect 1.2 s later, ready another 1.2 s later, navigation 1.5 s after that.
        uiHandler.postDelayed({ markVerifyDone() }, 900)
        uiHandler.postDelayed({ markConnectDone() }, 2100)
        uiHandler.postDelayed({ markLoginReady() }, 3300)
        uiHandler.postDelayed({ navigateToLogin() }, 4800)
    }

    private fun markVerifyDone() {
        setStepStatuses("已完成", "进行中", "等待中")
    }

    private fun markConnectDone() {
        setStepStatuses("已完成", "已完成", "进行中")
    }

    private fun markLoginReady() {
        setStepStatuses("已完成", "已完成", "已完成")
        wkVBinding.messageText.text = "连接成功，正在进入登录"
    }

    private fun navigateToLogin() {
        val intent = Intent(this, WKLoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK makes login the task root; finishAffinity also closes this
        // affinity's activities below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("from", getIntent().getIntExtra("from", 0))
        startActivity(intent)
        finishAffinity()
        finish()
    }

    private fun showFailure(message: String) {
        connecting = false
        setStepStatuses("失败", "等待中", "等待中")
        wkVBinding.messageText.text = message
        wkVBinding.retryButton.visibility = View.VISIBLE
    }

    /**
     * Each label also picks its colour through statusColor, so text and colour cannot drift apart.
     */
    private fun setStepStatuses(step1: String, step2: String, step3: String) {
        wkVBinding.verifyStatusText.text = step1
        wkVBinding.connectStatusText.text = step2
        wkVBinding.configStatusText.text = step3

        wkVBinding.verifyStatusText.setTextColor(statusColor(step1))
        wkVBinding.connectStatusText.setTextColor(statusColor(step2))
        wkVBinding.configStatusText.setTextColor(statusColor(step3))
    }

    private fun statusColor(text: String): Int {
        // Matches exact label text. The first two labels share colorAccent and the failure label
        // uses reminderColor. Any other text, including the waiting label, gets the fixed parsed
        // colour.
        return when (text) {
            "已完成" -> getColor(R.color.colorAccent)
            "进行中" -> getColor(R.color.colorAccent)
            "失败" -> getColor(R.color.reminderColor)
            else -> Color.parseColor("#A7ADB5")
        }
    }

    override fun supportSlideBack(): Boolean = false

    override fun onDestroy() {
        // Passing null removes every pending callback on this handler, cancelling the remaining
        // steps and navigation when the user leaves early.
        uiHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
