/*
 * Collects an enterprise code, checks it through ServerConfigManager, and on success saves the
 * code and applies the returned config. It then opens either the connecting screen or the login
 * screen directly. At start it asks the server whether the code may be skipped and adjusts the
 * hint, description and skip button on the main thread. The submitting flag is shared by
 * verifyCode, applyVerifyResult and refreshSubmitButton: it keeps one check in flight and keeps
 * the connect button disabled while that check runs. Each text change re-evaluates the button
 * through notifyTextChanged.
 */
package com.sylavio.com

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.chat.base.base.WKBaseActivity
import com.chat.login.ui.WKLoginActivity
import app.connection.EnterpriseCodeManager
import databinding.EnterpriseCodeBinding

class EnterpriseCodeActivity : WKBaseActivity<EnterpriseCodeBinding>() {

    /**
     * True from the start of verifyCode until applyVerifyResult runs, so a keyboard Done or a skip
     * press during a pending check is ignored.
     */
    private var submitting = false
    /**
     * Set only from the server options; until they arrive it stays false, so the skip button stays
     * hidden and blank input gets the required-code toast.
     */
    private var enterpriseCodeOptional = false

    override fun getViewBinding(): EnterpriseCodeBinding {
        return EnterpriseCodeBinding.inflate(layoutInflater)
    }

    override fun initListener() {
        super.initListener()
        wkVBinding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                notifyTextChanged()
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })
        // Done reaches onConnectClicked even while the button is disabled, so the blank-input
        // toast can only appear through this path.
        wkVBinding.codeInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onConnectClicked()
                true
            } else {
                false
            }
        }
        wkVBinding.connectButton.setOnClickListener { onVerifyClicked(it) }
        wkVBinding.contactAdminText.setOnClickListener { showContactAdminTip(it) }
        wkVBinding.skipButton.setOnClickListener { onSkipClicked(it) }
    }

    override fun initView() {
        super.initView()
        wkVBinding.tipText.text = "企业码由企业管理员提供"
        wkVBinding.connectButton.text = "连接服务器"
        // Hidden until the server reports the code as optional; applyServerOptions may reveal it
        // later.
        wkVBinding.skipButton.visibility = View.GONE
        loadServerOptions()
        refreshSubmitButton()
    }

    private fun loadServerOptions() {
        // The result is handed to handleServerOptions, which re-posts it to the main looper so
        // that views are touched only on the UI thread.
        ServerConfigManager.fetchCanSkipOptions { options ->
            handleServerOptions(options)
        }
    }

    private fun handleServerOptions(options: ServerConfigManager.EnterpriseCodeOptions) {
        Handler(Looper.getMainLooper()).post {
            applyServerOptions(options)
        }
    }

    private fun applyServerOptions(options: ServerConfigManager.EnterpriseCodeOptions) {
        enterpriseCodeOptional = options.canSkipEnterpriseCode
        wkVBinding.skipButton.visibility = if (enterpriseCodeOptional) View.VISIBLE else View.GONE
        wkVBinding.codeInput.hint = if (enterpriseCodeOptional) {
            "请输入企业码（选填）"
        } else {
            "请输入企业码"
        }
        wkVBinding.descText.text = if (enterpriseCodeOptional) {
            "请输入企业码，或跳过后使用默认服务"
        } else {
            "请先输入企业码，连接到您的企业"
        }
        refreshSubmitButton()
    }

    private fun onVerifyClicked(view: View) {
        onConnectClicked()
    }

    private fun showContactAdminTip(view: View) {
        showToast("请联系企业管理员获取企业码")
    }

    private fun onSkipClicked(view: View) {
        verifyDefaultCode()
    }

    // Skipping verifies the default enterprise code and goes straight to login
    private fun verifyDefaultCode() {
        // Passes showConnecting as false, so success initializes the app here and opens login
        // without the connecting screen.
        verifyCode("888888", showConnecting = false)
    }

    private fun onConnectClicked() {
        // Null text becomes empty, and surrounding spaces are dropped, so input like "  " counts
        // as blank and only the trimmed value is verified and saved.
        val code = wkVBinding.codeInput.text?.toString()?.trim().orEmpty()
        if (code.isBlank()) {
            showToast(
                if (enterpriseCodeOptional) {
                    "请输入企业码或点击跳过"
                } else {
                    "请输入企业码"
                }
            )
            return
        }
        verifyCode(code, showConnecting = true)
    }

    private fun verifyCode(code: String, showConnecting: Boolean) {
        if (submitting) return
        submitting = true
        wkVBinding.connectButton.text = "正在验证..."
        // Skip is disabled so it cannot start a second check. refreshSubmitButton disables connect
        // because submitting is now true.
        wkVBinding.skipButton.isEnabled = false
        refreshSubmitButton()
        ServerConfigManager.checkEnterpriseCode(code) { config, errorMsg ->
            Handler(Looper.getMainLooper()).post {
                applyVerifyResult(config, errorMsg, code, showConnecting)
            }
        }
    }

    private fun applyVerifyResult(config: ServerConfigManager.Config?, errorMsg: String?, code: String, showConnecting: Boolean) {
        // Cleared first so that refreshSubmitButton on the failure path can enable the button
        // again.
        submitting = false
        // A null config means failure; a null errorMsg falls back to a fixed message, and the
        // screen returns to its idle state so the user can retry.
        if (config == null) {
            wkVBinding.tipText.text = errorMsg ?: "企业码不存在"
            showToast(errorMsg ?: "企业码不存在")
            wkVBinding.connectButton.text = "连接服务器"
            wkVBinding.skipButton.isEnabled = true
            refreshSubmitButton()
            return
        }

        // EnterpriseConnectingActivity reloads the config through ServerConfigManager.loadConfig
        // and shows a failure if none is found.
        EnterpriseCodeManager.saveEnterpriseCode(code)
        ServerConfigManager.applyConfig(config)

        // On the connect path the connecting activity performs initialization itself. On the skip
        // path it happens here, and the task is cleared so login is left alone. Both paths forward
        // the launching "from" extra, defaulting to 0.
        if (showConnecting) {
            val intent = Intent(this, EnterpriseConnectingActivity::class.java)
            intent.putExtra("from", getIntent().getIntExtra("from", 0))
            startActivity(intent)
            finish()
        } else {
            AppInitManager.initialize(this, config)
            val intent = Intent(this, WKLoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("from", getIntent().getIntExtra("from", 0))
            startActivity(intent)
            finishAffinity()
            finish()
        }
    }

    private fun refreshSubmitButton() {
        // Uses the same trim rule as onConnectClicked, so the button is enabled only when a click
        // would pass the blank check.
        val text = wkVBinding.codeInput.text?.toString()?.trim()
        val hasText = !text.isNullOrBlank()
        wkVBinding.connectButton.isEnabled = hasText && !submitting
    }

    /**
     * Called from the TextWatcher on every change.
     */
    fun notifyTextChanged() {
        refreshSubmitButton()
    }

    override fun supportSlideBack(): Boolean = false
}
