package com.chat.login.ui

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import app.network.SimpleResponseCallback
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.AccountConfig
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.base.utils.DiagnosticLog
import com.chat.login.entity.LoginResult
import com.chat.login.service.LoginModel
import com.chat.uikit.TabActivity
import com.sylavio.com.AppInitManager
import com.sylavio.com.ServerConfigManager
import databinding.LoginBinding
import event.EventBus

/**
 * Sign-in with account and password on the enterprise's app server. The answer becomes the stored
 * account; then the app's parts start for it and the user goes home, or first names themself.
 */
class WKLoginActivity : WKBaseActivity<LoginBinding>() {

    /** True while a sign-in is in flight, so a second tap sends nothing. */
    private var submitting = false

    override fun getViewBinding(): LoginBinding {
        return LoginBinding.inflate(layoutInflater)
    }

    override fun setTitle(titleTv: TextView) {
        titleTv.text = "登录"
    }

    override fun initListener() {
        super.initListener()
        wkVBinding.loginButton.setOnClickListener { login() }
    }

    private fun login() {
        if (submitting) return
        val account = wkVBinding.accountInput.text?.toString()?.trim().orEmpty()
        val password = wkVBinding.passwordInput.text?.toString().orEmpty()
        if (account.isEmpty()) {
            showToast("请输入账号")
            return
        }
        if (password.isEmpty()) {
            showToast("请输入密码")
            return
        }
        submitting = true
        LoginModel().login(account, password, object : SimpleResponseCallback<LoginResult> {
            override fun onSuccess(response: LoginResult) {
                submitting = false
                onLoggedIn(response)
            }

            override fun onFail(code: Int, msg: String?) {
                submitting = false
                showToast(if (msg.isNullOrEmpty()) "登录失败，请稍后重试" else msg)
            }
        })
    }

    private fun onLoggedIn(result: LoginResult) {
        AccountConfig.getInstance().saveAccount(result, result.token, result.im_token, result.server_addr, result.session_key)
        DiagnosticLog.record("登录状态", "登录成功")
        EventBus.getInstance().post("login_menus", null)
        // RtcRouter takes the call credential of the answer, or fetches one when it is null.
        EventBus.getInstance().invoke("tencent_call_login_credential", result.rtc)
        // As the launcher does for a returning user: the app's parts start, then the route.
        ServerConfigManager.loadConfig(WKSharedPreferencesUtil.getInstance())?.let {
            AppInitManager.initialize(this, it)
        }
        val next = if (TextUtils.isEmpty(result.name)) PerfectUserInfoActivity::class.java else TabActivity::class.java
        startActivity(Intent(this, next))
        finish()
    }
}
