/*
 * Decides which screen follows app launch. When the stored agreement flag is set, it first shows
 * an agreement dialog; otherwise it goes straight to loading the remote enterprise configuration.
 * If the download fails it falls back to a cached table. The config matching the bound enterprise
 * code is applied, AppInitManager is initialized with it, and account state then chooses the next
 * screen: enterprise code entry, profile completion, the tab home or login. The download callback
 * is posted to the main looper, so every later step runs on the UI thread.
 */
package com.sylavio.com

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.connection.EnterpriseCodeManager
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.AccountConfig
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.base.ui.components.ColorClickableSpan
import com.chat.base.ui.components.NormalClickableContent
import com.chat.base.utils.DialogManager
import com.chat.base.utils.DiagnosticLog
import com.chat.base.utils.Logger
import com.chat.login.ui.PerfectUserInfoActivity
import com.chat.login.ui.WKLoginActivity
import com.chat.uikit.ChatUiKit
import com.chat.uikit.TabActivity
import databinding.ActivityMainBinding
import core.ChatConfigHolder

/**
 * 应用启动入口页。
 */
class MainActivity : WKBaseActivity<ActivityMainBinding>() {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN notifies AppInitManager, so each gesture reports once rather than on
        // every move event; the event is still passed on unchanged.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            AppInitManager.onFirstUserAction(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getViewBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    override fun initPresenter() {
        super.initPresenter()
    }

    override fun initView() {
        super.initView()

        val spUtil = WKSharedPreferencesUtil.getInstance()
        // While this flag reads true the user must answer the dialog first, and returning here
        // keeps loadRemoteConfig from starting until the agree path calls it.
        if (spUtil.getBoolean("show_agreement_dialog")) {
            showAgreementDialog()
            return
        }

        loadRemoteConfig()
    }

    /** 展示用户协议与隐私政策弹窗。 */
    private fun showAgreementDialog() {
        val content = getString(R.string.dialog_content)
        val ssb = SpannableStringBuilder()
        ssb.append(content)

        val agreement = getString(R.string.main_user_agreement)
        // The link range is found by searching the dialog text for the label; if the localized
        // content does not contain the label word for word, indexOf returns -1 and that part stays
        // plain text.
        val agreementIndex = content.indexOf(agreement)
        if (agreementIndex >= 0) {
            // The span covers the label from its start index to index plus length, for example a
            // label at 12 with length 4 covers characters 12 to 15; SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // it from growing when text is inserted at either edge.
            ssb.setSpan(
                ColorClickableSpan(
                    true,
                    ContextCompat.getColor(this, R.color.blue),
                    NormalClickableContent(
                        NormalClickableContent.NormalClickableTypes.Other,
                        "",
                    ),
                    object : ColorClickableSpan.OnClickListener {
                        override fun onClick(view: View) {
                            openWebView(
                                "https://files.app.example/user_agreement_7.html",
                                getString(R.string.kit_user_agreement),
                            )
                        }
                    },
                ),
                agreementIndex,
                agreementIndex + agreement.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }

        val privacy = getString(R.string.main_privacy_policy)
        // Same lookup as for the agreement label; the two spans are independent, so either can be
        // missing without affecting the other.
        val privacyIndex = content.indexOf(privacy)
        if (privacyIndex >= 0) {
            ssb.setSpan(
                ColorClickableSpan(
                    true,
                    ContextCompat.getColor(this, R.color.blue),
                    NormalClickableContent(
                        NormalClickableContent.NormalClickableTypes.Other,
                        "",
                    ),
                    object : ColorClickableSpan.OnClickListener {
                        override fun onClick(view: View) {
                            openWebView(
                                "https://files.app.example/privacy_7.html",
                                getString(R.string.kit_privacy_policy),
                            )
                        }
                    },
                ),
                privacyIndex,
                privacyIndex + privacy.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }

        // The callback treats index 1 as acceptance; any other index closes this activity, leaving
        // no next screen.
        DialogManager.getInstance().showDialog(
            this,
            getString(R.string.dialog_title),
            ssb,
            false,
            getString(R.string.disagree),
            getString(R.string.agree),
            0,
            0,
        ) { index ->
            if (index == 1) {
                // Clearing the flag before continuing means later launches skip the dialog;
                // ChatConfigHolder is initialized only after consent and before the remote config
                // request.
                WKSharedPreferencesUtil.getInstance().putBoolean("show_agreement_dialog", false)
                ChatConfigHolder.getInstance().init()
                loadRemoteConfig()
            } else {
                finish()
            }
        }
    }

    /** 拉取远程企业码配置。 */
    private fun loadRemoteConfig() {
        DiagnosticLog.record("远程配置", "开始获取远程企业配置")
        // The result may arrive off the main thread, so it is posted to the main looper because
        // applyRemoteConfig shows toasts and starts activities.
        ServerConfigManager.downloadConfigFile { configTable, error ->
            Handler(Looper.getMainLooper()).post {
                applyRemoteConfig(configTable, error)
            }
        }
    }

    /** 应用远程配置并决定进入下一页。 */
    private fun applyRemoteConfig(configTable: ServerConfigManager.ConfigTable?, error: String?) {
        // The table comes from the fresh download, else from the locally cached copy; with
        // neither, a toast is shown and the method returns, leaving this activity open with no
        // navigation.
        val table = if (configTable != null) {
            Logger.info("RemoteConfig", "企业配置已动态更新并同步至本地")
            DiagnosticLog.record("远程配置", "远程企业配置获取成功")
            configTable
        } else {
            val spUtil = WKSharedPreferencesUtil.getInstance()
            val cachedTable = ServerConfigManager.loadConfigTable(spUtil)
            if (cachedTable != null) {
                Logger.warn("RemoteConfig", "远程配置获取失败，使用上次缓存：${error ?: ""}")
                DiagnosticLog.record("远程配置", "远程企业配置获取失败，已使用本地缓存，原因=${error ?: ""}")
                cachedTable
            } else {
                showToast("配置获取失败，请稍后重试")
                Logger.warn("RemoteConfig", "配置获取失败且无可用缓存：${error ?: ""}")
                DiagnosticLog.record("远程配置", "远程企业配置获取失败且无可用缓存，原因=${error ?: ""}")
                return
            }
        }

        // A non-empty uid is taken as a sign of an earlier session, so the saved enterprise code
        // is restored before isBound is checked.
        val hasEnterpriseCode = !TextUtils.isEmpty(AccountConfig.getInstance().getUid())
        if (hasEnterpriseCode) {
            EnterpriseCodeManager.restore()
        }

        // Without a bound code there is nothing to look up in the table, so the user is sent to
        // code entry and this activity finishes.
        if (!EnterpriseCodeManager.isBound()) {
            DiagnosticLog.record("远程配置", "当前未绑定企业码，进入企业码页面")
            openEnterpriseCodePage()
            return
        }

        // A null result means the bound code is absent from the table in use, whether it was
        // freshly downloaded or cached.
        val config = table.getConfig(EnterpriseCodeManager.getCode())
        if (config == null) {
            DiagnosticLog.record("远程配置", "当前企业码在远程配置中不存在")
            handleInvalidEnterpriseCode()
            return
        }

        // The matched config is applied and AppInitManager initialized before routing, so the next
        // screen starts with this server configuration.
        ServerConfigManager.applyConfig(config)
        DiagnosticLog.record("远程配置", "企业码匹配成功，服务器配置已应用")
        AppInitManager.initialize(this, config)
        routeToNextScreen()
    }

    /** 根据登录状态进入后续页面。 */
    private fun routeToNextScreen() {
        // Profile completion is chosen only when uid, token and IM token all exist but no local
        // name is found.
        if (isUserLoggedIn()) {
            val userName = getLocalUserName()
            if (TextUtils.isEmpty(userName)) {
                startActivity(Intent(this, PerfectUserInfoActivity::class.java))
            } else {
                DiagnosticLog.record("应用启动", "本地登录状态完整，进入首页并在后台恢复网络连接")
                startActivity(Intent(this, TabActivity::class.java))
            }
        } else {
            if (!EnterpriseCodeManager.isBound()) {
                openEnterpriseCodePage()
                return
            }
            // Reaching here with a uid means a token or IM token is missing; this only adds a
            // diagnostic record before the login page opens.
            val uid = AccountConfig.getInstance().getUid()
            if (!TextUtils.isEmpty(uid)) {
                DiagnosticLog.record("登录状态", "本地登录状态不完整，进入登录页面")
            }
            val intent = Intent(this, WKLoginActivity::class.java)
            // The caller's from extra, defaulting to 0, is forwarded unchanged to the login page.
            intent.putExtra("from", getIntent().getIntExtra("from", 0))
            startActivity(intent)
        }
        // Finishing removes this launch screen from the back stack; the unbound branch returns
        // earlier because openEnterpriseCodePage finishes on its own.
        finish()
    }

    /** 打开企业码输入页。 */
    private fun openEnterpriseCodePage() {
        val intent = Intent(this, EnterpriseCodeActivity::class.java)
        intent.putExtra("from", getIntent().getIntExtra("from", 0))
        startActivity(intent)
        finish()
    }

    /** 处理远程配置中不存在的企业码。 */
    private fun handleInvalidEnterpriseCode() {
        // The stale code is cleared first so it is not restored again; the toast is shown in both
        // cases below.
        EnterpriseCodeManager.clear()
        showToast("企业码配置已失效，请重新输入")
        val hasEnterpriseCode = !TextUtils.isEmpty(AccountConfig.getInstance().getUid())
        // With an earlier session, logout(0) takes over and no page is opened here; otherwise the
        // user goes straight to code entry.
        if (hasEnterpriseCode) {
            ChatUiKit.getInstance().logout(0)
            return
        }
        openEnterpriseCodePage()
    }

    /** 判断本地是否保存了完整账号信息。 */
    private fun isUserLoggedIn(): Boolean {
        // All three stored values must be non-empty; if any one is missing the user counts as
        // logged out.
        return !TextUtils.isEmpty(AccountConfig.getInstance().getUid()) &&
                !TextUtils.isEmpty(AccountConfig.getInstance().getToken()) &&
                !TextUtils.isEmpty(AccountConfig.getInstance().getImToken())
    }

    /** 读取本地用户名称，读取失败或为空时降级到账号缓存。 */
    private fun getLocalUserName(): String {
        // Reading the stored profile may throw, so failures are logged and, like an empty name,
        // fall through to getUserName; a null there becomes an empty string, which
        // routeToNextScreen treats as no name.
        try {
            val userName = AccountConfig.getInstance().getUserInfo().name
            if (!TextUtils.isEmpty(userName)) {
                return userName!!
            }
        } catch (e: Throwable) {
            Logger.error("MainActivity", "读取本地用户资料失败", e)
            DiagnosticLog.recordError("数据库状态", "启动时读取本地用户资料失败，尝试使用基础缓存", e)
        }
        return AccountConfig.getInstance().getUserName() ?: ""
    }

    /** 打开应用内 WebView。 */
    private fun openWebView(url: String, title: String) {
        // Every link in the agreement dialog goes through this wrapper to showWebView.
        showWebView(url, title)
    }
}
