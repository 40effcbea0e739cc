/*
 * Chooses and keeps up the audio/video call provider for the logged-in account. It fetches an
 * RtcCredential through RtcConfigModel and caches it per uid, with an expiry that applies only to
 * tencent_call. It then routes calls either to TencentCallManager or to WKUIRTCApplication, based
 * on the normalized provider. EventBus handlers drive it: login credentials, one-to-one and
 * multi-party call requests, "is calling" queries and logout. init must run first, because
 * refreshing is a no-op until then. A call requested while no valid credential is cached is held
 * as pending, then started or failed once the fetch finishes.
 */
package com.sylavio.com.call

import android.content.Context
import android.text.TextUtils
import com.sylavio.com.R
import com.chat.base.config.AccountConfig
import com.chat.base.endpoint.entity.CallMenu
import com.chat.base.entity.RtcCredential
import com.chat.base.utils.Logger
import com.chat.base.utils.ToastUtils
import com.chat.rtc.WKUIRTCApplication
import event.EventBus
import app.network.SimpleResponseCallback

object RtcRouter {

    private const val TAG = "RtcRoute"

    /**
     * Set by init; refreshCredential and checkCredentialExpiry return early while it is false.
     */
    private var initialized = false
    /**
     * Keeps the bus handlers from being registered twice when init is called more than once.
     */
    private var registered = false
    /**
     * Allows one fetch at a time, so any refreshCredential call made during a fetch is dropped,
     * even a forced one; both response callbacks and reset clear it.
     */
    private var refreshing = false
    /**
     * The cached credential belongs to cachedUid, and hasValidCachedCredential rejects it for any
     * other uid.
     */
    private var cachedCredential: RtcCredential? = null
    private var cachedUid = ""
    /**
     * Epoch milliseconds. It is 0 when nothing is cached, and Long.MAX_VALUE for providers other
     * than tencent_call, so those never expire.
     */
    private var credentialExpireAt = 0L
    /**
     * Holds at most one waiting call, and a newer request overwrites an older one.
     */
    private var pendingChat: CallMenu? = null
    /**
     * Reading it before init, as setupFailedMessage does, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    /**
     * The non-forced refresh at the end reuses a still-valid cache instead of fetching again.
     */
    fun init(context: Context, iceServers: ArrayList<Any>) {
        appContext = context.applicationContext
        WKUIRTCApplication.init(iceServers)
        TencentCallManager.init(appContext)
        if (!registered) {
            registerBusHandlers()
            registered = true
        }
        initialized = true
        if (!TextUtils.isEmpty(AccountConfig.getInstance().getToken())) {
            refreshCredential(false)
        }
    }

    /**
     * The uid and token are captured at request time, so the response can be checked against
     * whichever account is active when it arrives.
     */
    fun refreshCredential(force: Boolean) {
        if (!initialized || refreshing) return
        if (TextUtils.isEmpty(AccountConfig.getInstance().getToken())) return
        val uid = AccountConfig.getInstance().getUid() ?: ""
        val token = AccountConfig.getInstance().getToken() ?: ""
        if (uid.isEmpty()) return
        if (token.isEmpty()) return
        if (!force && hasValidCachedCredential(uid)) return
        refreshing = true
        Logger.info(TAG, "静默刷新音视频配置 uid=${maskUid(uid)} force=$force")
        RtcConfigModel().requestRtcConfig(object : SimpleResponseCallback<Any> {
            override fun onSuccess(o: Any?) {
                handleCredential(o as RtcCredential?, uid, token)
            }

            override fun onFail(code: Int, error: String?) {
                refreshing = false
                // If the account changed while the request was in flight, the error belongs to the
                // old account, so the router fetches again for the new one instead of failing the
                // pending call.
                if (!matchesCurrentAccount(uid, token)) {
                    refreshCredential(true)
                    return
                }
                Logger.error(TAG, "音视频配置获取失败 code=$code error=${error ?: ""}")
                failPendingCall(code)
            }
        })
    }

    fun updateIceServers(iceServers: ArrayList<Any>) {
        WKUIRTCApplication.updateIceServers(iceServers)
    }

    /**
     * Forces a refresh when the uid changed, nothing is cached, or a tencent_call credential is
     * within 300,000 ms (5 minutes) of expiry. For example, with an expiry time T, a check at T
     * minus 299 s counts as expiring. The force argument repeats the same condition, so inside
     * this branch it is always true.
     */
    fun checkCredentialExpiry() {
        if (!initialized || TextUtils.isEmpty(AccountConfig.getInstance().getToken())) return
        val currentUid = AccountConfig.getInstance().getUid()
        val expiring = cachedCredential?.normalizedProvider() == "tencent_call" &&
                System.currentTimeMillis() >= credentialExpireAt - 300_000L
        if (cachedUid != currentUid || cachedCredential == null || expiring) {
            refreshCredential(cachedUid != currentUid || cachedCredential == null || expiring)
        }
    }

    private fun registerBusHandlers() {
        // Answers true so other modules can detect that the RTC router is registered.
        EventBus.getInstance().register("is_register_rtc") { true }
        EventBus.getInstance().register("tencent_call_login_credential") {
            applyLoginCredential(it as? RtcCredential)
            null
        }
        EventBus.getInstance().register("wk_p2p_call") {
            val chat = it as? CallMenu
            if (chat != null) requestCall(chat)
            null
        }
        EventBus.getInstance().register("create_video_call") {
            val chat = it as? CallMenu
            if (chat != null) WKUIRTCApplication.startMultiCall(chat) { result -> handleCallResult(result) }
            null
        }
        EventBus.getInstance().register("rtc_is_calling") { isInCall() }
        EventBus.getInstance().register("wk_logout") {
            reset()
            null
        }
    }

    /**
     * A usable credential from the login response is applied directly. Otherwise the cache is
     * cleared, both stacks are deactivated and a forced fetch runs. During a call the current
     * route is kept and only the fetch runs.
     */
    private fun applyLoginCredential(credential: RtcCredential?) {
        val uid = AccountConfig.getInstance().getUid() ?: ""
        val token = AccountConfig.getInstance().getToken() ?: ""
        if (uid.isEmpty() || token.isEmpty()) {
            Logger.warn(TAG, "登录完成回调缺少账号或 Token，暂不初始化音视频")
            return
        }
        if (credential != null && isCredentialUsable(credential)) {
            applyCredential(credential, uid)
            return
        }
        Logger.info(TAG, "登录响应未携带完整音视频配置，开始静默补拉")
        if (isInCall()) {
            Logger.warn(TAG, "通话中不清理现有音视频路由，等待本次通话结束后再刷新")
            refreshCredential(true)
            return
        }
        cachedCredential = null
        cachedUid = uid
        credentialExpireAt = 0L
        deactivateRtc()
        WKUIRTCApplication.awaitProviderSelection()
        refreshCredential(true)
    }

    /**
     * Drops a result that belongs to an account that is no longer current and starts a fresh fetch
     * instead.
     */
    private fun handleCredential(credential: RtcCredential?, uid: String, token: String) {
        refreshing = false
        if (!matchesCurrentAccount(uid, token)) {
            Logger.warn(TAG, "账号或登录状态已变化，忽略本次音视频配置结果")
            refreshCredential(true)
            return
        }
        applyCredential(credential, uid)
    }

    /**
     * Without a valid cache the call is parked and a fetch is forced. With no token the fetch
     * returns at once, so the parked call fails right away with code 0, which shows the network
     * message.
     */
    private fun requestCall(chat: CallMenu) {
        if (isInCall()) {
            showToast("当前正在通话中")
            return
        }
        val uid = AccountConfig.getInstance().getUid() ?: ""
        if (!hasValidCachedCredential(uid)) {
            pendingChat = chat
            refreshCredential(true)
            if (TextUtils.isEmpty(AccountConfig.getInstance().getToken())) failPendingCall(0)
            return
        }
        // hasValidCachedCredential returned true, which it only does when cachedCredential is
        // non-null.
        startCall(chat, cachedCredential!!)
    }

    /**
     * An unusable credential clears the cache and deactivates both stacks, unless a call is
     * running, in which case the live route is kept. A provider change during a call is rejected
     * and the old cache is kept.
     */
    private fun applyCredential(credential: RtcCredential?, uid: String) {
        if (!isCredentialUsable(credential)) {
            Logger.error(TAG, "音视频配置为空、字段缺失或 provider 不受支持 ${describeCredential(credential)}")
            if (isInCall()) {
                Logger.warn(TAG, "通话中忽略异常音视频配置，保留当前通话路由")
                failPendingCall(400)
                return
            }
            cachedCredential = null
            cachedUid = uid
            credentialExpireAt = 0L
            deactivateRtc()
            failPendingCall(400)
            return
        }
        val previousProvider = cachedCredential?.normalizedProvider()
        val provider = credential!!.normalizedProvider()
        if (isInCall() && previousProvider != null && previousProvider != provider) {
            Logger.warn(TAG, "通话中收到 provider 变更，保持当前实现 previous=$previousProvider next=$provider")
            failPendingCall(400)
            return
        }
        cachedCredential = credential
        cachedUid = uid
        // expire is in seconds; for example, expire = 3600 gives now plus 3,600,000 ms.
        credentialExpireAt = if (provider == "tencent_call") {
            System.currentTimeMillis() + credential.expire * 1000L
        } else {
            Long.MAX_VALUE
        }
        CallDebugStatsManager.setCallType(provider)
        // Mid-call, only the cache is updated, and any pending call stays parked.
        if (isInCall()) {
            Logger.info(TAG, "通话中已更新音视频配置缓存，不重新初始化 provider=$provider")
            return
        }
        when (provider) {
            "tencent_call" -> {
                // Switching into tencent_call shuts down the WKUIRTCApplication stack first.
                if (previousProvider != "tencent_call") WKUIRTCApplication.deactivate()
                TencentCallManager.applyCredential(credential)
            }
            "tencent_trtc", "coturn" -> {
                // Switching out of tencent_call resets the Tencent session before the other stack
                // is activated.
                if (previousProvider == "tencent_call") {
                    TencentCallManager.resetSession(true)
                }
                WKUIRTCApplication.activate(provider)
            }
        }
        Logger.info(TAG, "音视频路由配置已应用 ${describeCredential(credential)}")
        // A call parked by requestCall starts here, using the credential just applied.
        val chat = pendingChat
        if (chat != null) {
            pendingChat = null
            startCall(chat, credential)
        }
    }

    private fun startCall(chat: CallMenu, credential: RtcCredential) {
        val provider = credential.normalizedProvider()
        when (provider) {
            "tencent_call" -> {
                // The channel ID of the conversation is used as the Tencent callee.
                val callee = chat.conversationContext.getChannel().channelID
                val activity = chat.conversationContext.getChatActivity()
                TencentCallManager.callUser(activity, callee!!, chat.callType)
            }
            "tencent_trtc", "coturn" -> {
                WKUIRTCApplication.startP2PCall(chat, provider) {
                    handleCallResult(it)
                }
            }
            else -> showToast(setupFailedMessage())
        }
    }

    private fun handleCallResult(result: WKUIRTCApplication.CallStartResult) {
        when (result) {
            WKUIRTCApplication.CallStartResult.STARTED -> Unit
            WKUIRTCApplication.CallStartResult.BUSY -> showToast("当前正在通话中")
            WKUIRTCApplication.CallStartResult.SERVICE_UNAVAILABLE -> showToast(setupFailedMessage())
            WKUIRTCApplication.CallStartResult.NETWORK_ERROR -> showToast("网络异常，请稍后重试")
            // The provider changed between routing and dialing, so the call is dropped and the
            // configuration is fetched again.
            WKUIRTCApplication.CallStartResult.PROVIDER_MISMATCH -> {
                Logger.warn(TAG, "拨打前后 provider 不一致，终止本次拨打并刷新配置")
                showToast(setupFailedMessage())
                refreshCredential(true)
            }
        }
    }

    /**
     * Codes 1..499 show the setup-failed message, while 0, negative codes and 500 or above show
     * the network message. For example, 400 gives the setup-failed text and 503 gives the network
     * text. It does nothing when no call is pending.
     */
    private fun failPendingCall(code: Int) {
        if (pendingChat == null) return
        pendingChat = null
        showToast(if (code in 1..499) setupFailedMessage() else "网络异常，请稍后重试")
    }

    /**
     * tencent_call additionally needs its own enabled flag and a positive expire, while the other
     * supported providers need only the common checks.
     */
    private fun isCredentialUsable(credential: RtcCredential?): Boolean {
        if (credential == null || !credential.isEnabled() || !credential.isSupportedProvider()) return false
        return when (credential.normalizedProvider()) {
            "tencent_call" -> credential.isTencentCallEnabled() && credential.expire > 0L
            else -> true
        }
    }

    /**
     * An empty uid never matches, and non-Tencent credentials skip the time check because their
     * expiry is Long.MAX_VALUE.
     */
    private fun hasValidCachedCredential(uid: String): Boolean {
        val credential = cachedCredential ?: return false
        if (uid.isEmpty() || cachedUid != uid || !isCredentialUsable(credential)) return false
        return credential.normalizedProvider() != "tencent_call" ||
                System.currentTimeMillis() < credentialExpireAt
    }

    /**
     * An empty token never matches, even if the stored token is also empty.
     */
    private fun matchesCurrentAccount(uid: String, token: String): Boolean {
        return uid == AccountConfig.getInstance().getUid() &&
                token.isNotEmpty() &&
                token == AccountConfig.getInstance().getToken()
    }

    /**
     * True when either call stack reports an active call.
     */
    private fun isInCall(): Boolean = TencentCallManager.isCallActive() || WKUIRTCApplication.isCalling()

    private fun deactivateRtc() {
        CallDebugStatsManager.setCallType(null)
        WKUIRTCApplication.deactivate()
        TencentCallManager.resetSession()
    }

    /**
     * Runs on logout. It also clears the refreshing flag, so a fetch for the next login can start
     * immediately.
     */
    private fun reset() {
        refreshing = false
        cachedCredential = null
        cachedUid = ""
        credentialExpireAt = 0L
        pendingChat = null
        deactivateRtc()
    }

    private fun showToast(message: String) {
        ToastUtils.getInstance().showToast(message)
    }

    private fun setupFailedMessage(): String {
        return appContext.getString(R.string.rtc_call_setup_failed)
    }

    /**
     * Up to 8 characters keeps 2 at each end, so "abc12" becomes "ab***12". Longer values keep 4,
     * so "abcdefghij" becomes "abcd***ghij".
     */
    private fun maskUid(uid: String?): String {
        if (uid.isNullOrBlank()) return "empty"
        return if (uid.length <= 8) {
            "${uid.take(2)}***${uid.takeLast(2)}"
        } else {
            "${uid.take(4)}***${uid.takeLast(4)}"
        }
    }

    /**
     * Logs the user only in masked form and reports whether user_sig is empty, never the signature
     * itself.
     */
    private fun describeCredential(credential: RtcCredential?): String {
        if (credential == null) return "config=null"
        return "enabled=${credential.enabled} " +
                "provider=${credential.normalizedProvider()} " +
                "sdkAppId=${credential.sdk_app_id ?: ""} " +
                "user=${maskUid(credential.user_id)} " +
                "sigEmpty=${credential.user_sig.isNullOrEmpty()} " +
                "expire=${credential.expire}"
    }
}
