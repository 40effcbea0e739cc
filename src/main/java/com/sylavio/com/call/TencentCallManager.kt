/*
 * Runs the Tencent call SDK session for the app and stores a chat record each time a call ends. A
 * credential comes in through applyCredential. It drives a two-step start-up, LoginStore login and
 * then TUICallEngine init, and call requests made before that finishes wait in pendingActions. The
 * stored credential, its expiry, activeCredential and the initializing flag are shared by every
 * path, and async callbacks compare credentials by identity to spot stale results. init must run
 * before any other entry point because appContext is set there. Debug handlers are exposed through
 * string keys on EventBus.
 */
package com.sylavio.com.call

import android.content.Context
import android.widget.FrameLayout
import com.sylavio.com.R
import com.chat.base.config.AccountConfig
import com.chat.base.config.ApiConfig
import com.chat.base.entity.RtcCredential
import com.chat.base.msgitem.CallViewController
import com.chat.base.utils.Logger
import com.chat.base.utils.ToastHelper
import com.chat.uikit.ChatUiKit
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKMsg
import event.EventBus
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallEndReason
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * A single object holds all session state, so every caller shares one login, one engine and one
 * pending queue.
 */
object TencentCallManager {

    private const val TAG = "TencentCall"

    // Actions waiting for the SDK to finish login and engine init
    private val pendingActions = CopyOnWriteArrayList<(TUICallKit) -> Unit>()

    /**
     * A single listener instance is kept so that registerListeners can add it once and every call
     * end is routed to saveCallRecord.
     */
    private val callListener: CallListener = CallEndListener()

    /**
     * Set by init and read by applyCredential, resetSession and setupFailedText, so calling any of
     * those before init throws because the lateinit property is still unset.
     */
    private lateinit var appContext: Context
    private var initialized = false
    /**
     * Each of the following Registered flags guards a one-time registration, so that repeated init
     * or applyCredential calls do not add handlers twice.
     */
    private var endpointsRegistered = false
    private var imListenerRegistered = false
    private var callListenerRegistered = false
    private var messageTypesRegistered = false
    /**
     * True from the start of login until engine init succeeds or fails. While it is set, a second
     * initSdk is refused and runWithCallKit queues work instead of running it.
     */
    private var initializing = false

    /**
     * The newest credential received. Async callbacks compare it by identity with the credential
     * they started with to find out whether it was replaced meanwhile.
     */
    private var credential: RtcCredential? = null
    /**
     * Wall-clock expiry in milliseconds. For example, expire=3600 received at time T gives
     * T+3,600,000.
     */
    private var credentialExpireAt = 0L
    /**
     * The credential whose login and engine init both finished. It is null while the SDK is not
     * ready for that credential.
     */
    private var activeCredential: RtcCredential? = null

    /**
     * Stores the application context rather than the caller's, so an Activity passed in is not
     * kept alive by this singleton.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        // The call engine's entry point hands the SDK layer its context before CallStore first reads it.
        TUICallEngine.createInstance(appContext)
        Logger.i(TAG, "init start initialized=$initialized endpointsRegistered=$endpointsRegistered")

        if (!endpointsRegistered) {
            registerDebugEndpoints()
            endpointsRegistered = true
            Logger.i(TAG, "endpoints registered")
        }

        // Runs every time but returns early after the first success, because it has its own flag.
        registerMessageTypes()
        initialized = true
    }

    /**
     * Any self status other than None counts as an active call.
     */
    fun isCallActive(): Boolean =
        CallStore.shared.observerState.selfInfo.value.status != CallParticipantStatus.None

    /**
     * Decides between three paths: keep the current session, start a fresh SDK init, or drop the
     * credential and fail any queued calls.
     */
    fun applyCredential(newCredential: RtcCredential) {
        // Listeners are registered on the first credential, whether or not it is valid.
        registerListeners()

        if (newCredential.isTencentCallEnabled && newCredential.expire > 0) {
            // Same app id, user and signature, with no init in flight, means the running session
            // can be reused. Only the expiry is refreshed.
            if (!initializing && isSameCredential(activeCredential, newCredential)) {
                credential = newCredential
                credentialExpireAt = System.currentTimeMillis() + newCredential.expire * 1000L
                // Setting both fields to the same object keeps the identity check activeCredential
                // === credential in runWithCallKit true.
                activeCredential = newCredential
                Logger.i(TAG, "credential unchanged, keep current CallKit session")
                if (pendingActions.isNotEmpty()) {
                    runPendingActions(appContext)
                }
                return
            }

            credential = newCredential
            credentialExpireAt = System.currentTimeMillis() + newCredential.expire * 1000L
            // Cleared so that runWithCallKit queues new calls until the init for this credential
            // completes.
            activeCredential = null
            Logger.i(TAG, "credential updated ${describeCredential(newCredential)} ttlMs=${credentialExpireAt - System.currentTimeMillis()}")
            // If an init is already running, this returns early. The running callbacks then see
            // credential !== requested and restart with this credential.
            initSdk(appContext, newCredential)
            return
        }

        // A disabled credential or one with a non-positive expire lands here. All state is cleared
        // and queued calls get one error toast.
        Logger.e(TAG, "invalid rtc credential ${describeCredential(newCredential)} pending=${pendingActions.size}")
        credential = null
        credentialExpireAt = 0L
        activeCredential = null
        if (pendingActions.isNotEmpty()) {
            failPendingActions(setupFailedText())
        }
    }

    /**
     * A mediaType of 0 means audio, and any other value means video.
     */
    fun callUser(context: Context, targetUserId: String, mediaType: Int) {
        startCall(context, listOf(targetUserId), if (mediaType == 0) CallMediaType.Audio else CallMediaType.Video)
    }

    private fun startCall(context: Context, userList: List<String>, mediaType: CallMediaType) {
        if (userList.isEmpty()) {
            Logger.w(TAG, "startCall ignored, empty user list mediaType=$mediaType")
            ToastHelper.getInstance().showError("未选择可通话联系人")
            return
        }

        Logger.i(TAG, "startCall request mediaType=$mediaType count=${userList.size} targets=${userList.joinToString { maskUserId(it) }}")
        // The block runs at once when the SDK is ready. Otherwise it is queued and runs, or fails,
        // after the next init.
        runWithCallKit(context) { callKit ->
            Logger.i(TAG, "CallKit ready, invoking calls mediaType=$mediaType count=${userList.size}")
            // The third argument is passed as null. On failure the user sees the generic
            // setup-failed message, not the SDK description.
            callKit.calls(userList, mediaType, null, object : CompletionHandler {
                override fun onSuccess() {
                    Logger.i(TAG, "CallKit calls success mediaType=$mediaType count=${userList.size}")
                }

                override fun onFailure(code: Int, desc: String) {
                    Logger.e(TAG, "CallKit calls failed code=$code desc=${desc.ifBlank { "empty" }} mediaType=$mediaType count=${userList.size}")
                    ToastHelper.getInstance().showError(setupFailedText())
                }
            })
        }
    }

    /**
     * Either runs the action now or queues it. A queued action is drained by runPendingActions or
     * discarded by failPendingActions or resetSession.
     */
    private fun runWithCallKit(context: Context, action: (TUICallKit) -> Unit) {
        val current = credential
        // Covers a missing credential, a disabled one and one past credentialExpireAt. A forced
        // refresh is requested, and the next applyCredential call drains or fails the queue.
        if (!isCredentialValid(current)) {
            pendingActions.add(action)
            Logger.w(TAG, "credential unavailable, queue action pending=${pendingActions.size} hasCredential=${current != null}")
            RtcRouter.refreshCredential(force = true)
            return
        }

        // Identity comparison: ready only when the init that finished was for this exact
        // credential object.
        if (activeCredential === current && !initializing) {
            Logger.i(TAG, "credential already initialized, run action")
            action(TUICallKit.createInstance(context))
            return
        }

        pendingActions.add(action)
        Logger.i(TAG, "credential exists but sdk not ready, initialize sdk pending=${pendingActions.size}")
        // current cannot be null here, because isCredentialValid returned true for it.
        initSdk(context.applicationContext, current!!)
    }

    /**
     * Starts the two-step start-up. Each callback checks that requested is still the stored
     * credential before acting, and otherwise hands over to resetAfterCredentialChange.
     */
    private fun initSdk(context: Context, requested: RtcCredential) {
        // One init at a time. The caller's action is already queued, so it is picked up when the
        // running init ends.
        if (initializing) {
            Logger.i(TAG, "skip sdk init, already initializing pending=${pendingActions.size}")
            return
        }
        // sdk_app_id is a string. Values such as "abc" or "0" fail here, and queued calls are
        // failed without touching the SDK.
        val sdkAppId = requested.sdk_app_id.toIntOrNull()
        if (sdkAppId == null || sdkAppId <= 0) {
            Logger.e(TAG, "invalid sdkAppId=${requested.sdk_app_id}")
            failPendingActions(setupFailedText())
            return
        }
        // Set before login starts, so credential changes during the async login are detected
        // rather than starting a parallel init.
        initializing = true
        Logger.i(TAG, "LoginStore login start sdkAppId=$sdkAppId user=${maskUserId(requested.user_id)} pending=${pendingActions.size}")
        try {
            LoginStore.shared.login(
                context,
                sdkAppId,
                requested.user_id,
                requested.user_sig,
                object : CompletionHandler {
                    override fun onSuccess() {
                        // A newer credential arrived while this login was running
                        if (credential !== requested) {
                            resetAfterCredentialChange(context, "LoginStore login success")
                            return
                        }
                        Logger.i(TAG, "LoginStore login success sdkAppId=$sdkAppId user=${maskUserId(requested.user_id)}")
                        Logger.i(TAG, "TUICallEngine init start sdkAppId=$sdkAppId user=${maskUserId(requested.user_id)}")
                        try {
                            // The engine is initialised with the same app id, user and signature
                            // used for the login.
                            TUICallEngine.createInstance(context).init(sdkAppId, requested.user_id, requested.user_sig, object : TUICommonDefine.Callback {
                                override fun onSuccess() {
                                    // The same staleness check as after login, because the
                                    // credential can change during engine init too.
                                    if (credential !== requested) {
                                        resetAfterCredentialChange(context, "TUICallEngine init success")
                                        return
                                    }
                                    // Marked ready before draining the queue, so calls made from
                                    // now on go straight through runWithCallKit.
                                    activeCredential = requested
                                    initializing = false
                                    Logger.i(TAG, "TUICallEngine init success pending=${pendingActions.size}")
                                    try {
                                        // Configured before queued calls run, so the first call
                                        // already has self info, the adapter and the encoder
                                        // settings.
                                        configureCallKit(context)
                                        runPendingActions(context)
                                    } catch (t: Throwable) {
                                        handleInitError("configure CallKit", t)
                                    }
                                }

                                override fun onError(errCode: Int, errMsg: String?) {
                                    if (credential !== requested) {
                                        resetAfterCredentialChange(context, "TUICallEngine init error")
                                        return
                                    }
                                    // On engine failure the flag is cleared and activeCredential
                                    // stays null, so the next call request starts a new init.
                                    initializing = false
                                    Logger.e(TAG, "TUICallEngine init failed code=$errCode msg=${errMsg.orEmpty()}")
                                    failPendingActions(setupFailedText())
                                }
                            })
                        } catch (t: Throwable) {
                            // Synchronous exceptions from creating or initialising the engine
                            // follow the same cleanup as callback errors.
                            handleInitError("TUICallEngine init", t)
                        }
                    }

                    override fun onFailure(code: Int, desc: String) {
                        if (credential !== requested) {
                            resetAfterCredentialChange(context, "LoginStore login failed")
                            return
                        }
                        initializing = false
                        Logger.e(TAG, "LoginStore login failed code=$code desc=${desc.ifBlank { "empty" }}")
                        failPendingActions(setupFailedText())
                    }
                }
            )
        } catch (t: Throwable) {
            // Also covers an exception thrown synchronously by login itself, before any callback.
            handleInitError("LoginStore login", t)
        }
    }

    /**
     * Turns on the incoming banner and the float window, turns off AI transcription, and sets self
     * info from the account's name and avatar. The stats adapter is attached only when debug stats
     * are enabled, but encoder params are applied every time.
     */
    private fun configureCallKit(context: Context) {
        Logger.i(TAG, "configure CallKit features")
        val callKit = TUICallKit.createInstance(context)
        callKit.enableIncomingBanner(true)
        callKit.enableFloatWindow(true)
        callKit.enableAITranscriber(false)
        callKit.setSelfInfo(
            AccountConfig.getInstance().getUserInfo().name,
            ApiConfig.getAvatarUrl(AccountConfig.getInstance().getUid(), 1.toByte()),
            null
        )

        if (CallDebugStatsManager.isEnabled()) {
            callKit.setAdapter(CallOverlayAdapter())
        }

        CallDebugStatsManager.applyEncoderParams()
    }

    /**
     * Only delegates to resetSession with the same flag.
     */
    fun resetSessionAndClear(checkSdk: Boolean = false) {
        resetSession(checkSdk)
    }

    /**
     * Drops the session entirely. Queued calls are discarded without a toast, unlike
     * failPendingActions.
     */
    fun resetSession(checkSdk: Boolean = false) {
        Logger.i(TAG, "clear credential and logout CallKit")
        // With the default false, debug statistics are reset as well. Passing true leaves them in
        // place.
        if (!checkSdk) {
            CallDebugStatsManager.reset()
        }
        TUICallKit.createInstance(appContext).setAdapter(null)
        credential = null
        credentialExpireAt = 0L
        activeCredential = null
        // If a login is still in flight, its callback finds credential null, which is not the
        // requested credential, and resetAfterCredentialChange logs out again.
        initializing = false
        pendingActions.clear()
        LoginStore.shared.logout(null)
    }

    private fun registerListeners() {
        if (!callListenerRegistered) {
            CallStore.shared.addListener(callListener)
            callListenerRegistered = true
            Logger.i(TAG, "call record listener registered")
        }

        // The anonymous IM listener forces a credential refresh when the user signature expires.
        // Nothing else in this listener is handled.
        if (!imListenerRegistered) {
            V2TIMManager.getInstance().addIMSDKListener(object : V2TIMSDKListener() {
                override fun onUserSigExpired() {
                    Logger.w(TAG, "onUserSigExpired, refresh credential")
                    RtcRouter.refreshCredential(force = true)
                }
            })
            imListenerRegistered = true
            Logger.i(TAG, "IMSDK listener registered")
        }
    }

    /**
     * Maps string keys to debug handlers. Each handler receives the argument posted with its key,
     * and its return value is the reply.
     */
    private fun registerDebugEndpoints() {
        EventBus.getDefault().register("rtc_debug_stats") { getDebugStats(it) }
        EventBus.getDefault().register("rtc_debug_enable") { enableDebug(it) }
        EventBus.getDefault().register("rtc_debug_overlay_enabled") { isOverlayEnabled(it) }
        EventBus.getDefault().register("rtc_debug_set_overlay") { setOverlayEnabled(it) }
        EventBus.getDefault().register("rtc_debug_should_show_overlay") { shouldShowOverlay(it) }
        EventBus.getDefault().register("rtc_debug_attach_trtc_overlay") { attachTrtcOverlay(it) }
        EventBus.getDefault().register("rtc_debug_on_trtc_session_started") { onTrtcSessionStarted(it) }
        EventBus.getDefault().register("rtc_debug_force_quality_enabled") { isForceQualityEnabled(it) }
        EventBus.getDefault().register("rtc_debug_set_force_quality") { setForceQuality(it) }
        EventBus.getDefault().register("rtc_debug_quality_options") { getQualityOptions(it) }
        EventBus.getDefault().register("rtc_debug_quality_mode") { getQualityMode(it) }
        EventBus.getDefault().register("rtc_debug_set_quality") { setQuality(it) }
        // Ignores its argument and returns a fixed value.
        EventBus.getDefault().register("rtc_max_number") { getMaxNumber(it) }
    }

    /**
     * Message type 9989 registered here must match the type written in saveCallRecord so stored
     * call records are parsed and rendered.
     */
    private fun registerMessageTypes() {
        if (messageTypesRegistered) {
            return
        }
        WKIM.getInstance().msgManager.registerContentMsg(CallRecordContent::class.java)
        CallViewController.getInstance().registerHandler(9989, PipController())
        messageTypesRegistered = true
    }

    /**
     * Handles a callback that belongs to a replaced credential. Queued actions are kept. If the
     * credential was cleared the SDK logs out, otherwise init restarts with the newest credential.
     */
    private fun resetAfterCredentialChange(context: Context, source: String) {
        initializing = false
        activeCredential = null
        Logger.w(TAG, "$source ignored because credential changed")
        val current = credential
        if (current == null) {
            LoginStore.shared.logout(null)
            return
        }
        initSdk(context, current)
    }

    /**
     * Clears readiness so the next call request retries init, and fails any queued calls with one
     * toast.
     */
    private fun handleInitError(source: String, throwable: Throwable) {
        initializing = false
        activeCredential = null
        Logger.e(TAG, "$source exception=${throwable.javaClass.simpleName}:${throwable.message.orEmpty()}")
        if (pendingActions.isNotEmpty()) {
            failPendingActions(setupFailedText())
        } else {
            pendingActions.clear()
        }
    }

    /**
     * Copies and then clears the queue so each action runs once. All actions share one TUICallKit
     * instance, and actions added during the loop wait for the next drain.
     */
    private fun runPendingActions(context: Context) {
        val callKit = TUICallKit.createInstance(context)
        val actions = pendingActions.toList()
        pendingActions.clear()
        Logger.i(TAG, "run pending call actions count=${actions.size}")
        actions.forEach { action -> action(callKit) }
    }

    /**
     * Shows one toast however many calls were queued, and none when the queue is empty.
     */
    private fun failPendingActions(message: String) {
        Logger.e(TAG, "fail pending actions count=${pendingActions.size} message=$message")
        val shouldToast = pendingActions.isNotEmpty()
        pendingActions.clear()
        if (shouldToast) {
            ToastHelper.getInstance().showError(message)
        }
    }

    /**
     * Log-safe summary: the user id is masked and the signature is reported only as empty or not.
     */
    private fun describeCredential(value: RtcCredential?): String {
        if (value == null) {
            return "credential=null"
        }
        return "enabled=${value.enabled} provider=${value.provider.orEmpty()} sdkAppId=${value.sdk_app_id.orEmpty()} user=${maskUserId(value.user_id)} sigEmpty=${value.user_sig.isNullOrEmpty()} expire=${value.expire}"
    }

    /**
     * Keeps two characters at each end for ids up to 8 long and four otherwise. For example
     * "12345678" gives "12***78", and "u1234567890" gives "u123***7890".
     */
    private fun maskUserId(value: String?): String {
        if (value.isNullOrBlank()) {
            return "empty"
        }
        return when {
            value.length <= 8 -> value.take(2) + "***" + value.takeLast(2)
            else -> value.take(4) + "***" + value.takeLast(4)
        }
    }

    /**
     * Expiry is read from credentialExpireAt, which belongs to the stored credential field, not to
     * value itself.
     */
    private fun isCredentialValid(value: RtcCredential?): Boolean {
        return value != null &&
            value.isTencentCallEnabled &&
            value.expire > 0 &&
            System.currentTimeMillis() < credentialExpireAt
    }

    /**
     * enabled and expire are ignored, so a renewed TTL with the same signature keeps the current
     * session.
     */
    private fun isSameCredential(first: RtcCredential?, second: RtcCredential?): Boolean {
        if (first == null || second == null) {
            return false
        }

        return first.sdk_app_id == second.sdk_app_id &&
            first.user_id == second.user_id &&
            first.user_sig == second.user_sig
    }

    private fun setupFailedText(): String {
        return appContext.getString(R.string.rtc_call_setup_failed)
    }

    private fun getDebugStats(any: Any?): String {
        return CallDebugStatsManager.getDisplayText()
    }

    private fun enableDebug(any: Any?): Any? {
        CallDebugStatsManager.init(appContext)
        CallDebugStatsManager.enable()
        TUICallKit.createInstance(appContext).setAdapter(CallOverlayAdapter())
        return null
    }

    private fun getQualityMode(any: Any?): String {
        return CallDebugStatsManager.getQualityKey()
    }

    private fun setQuality(any: Any?): String {
        // A non-String argument is passed on as an empty string.
        return CallDebugStatsManager.selectQuality(any as? String ?: "")
    }

    private fun getMaxNumber(any: Any?): Int {
        return 8
    }

    private fun isOverlayEnabled(any: Any?): Boolean {
        return CallDebugStatsManager.isShowStats()
    }

    private fun setOverlayEnabled(any: Any?): Any? {
        // A non-Boolean argument turns the overlay off.
        CallDebugStatsManager.setShowStats(any as? Boolean ?: false)
        return null
    }

    private fun shouldShowOverlay(any: Any?): Boolean {
        return CallDebugStatsManager.isStatsActive()
    }

    private fun attachTrtcOverlay(any: Any?): Any? {
        // Returns null without adding anything when the argument is not a FrameLayout or stats are
        // inactive. Otherwise it returns the added overlay view.
        val container = any as? FrameLayout ?: return null
        if (!CallDebugStatsManager.isStatsActive()) {
            return null
        }

        val overlay = CallDebugOverlayFactory.createOverlayView(container.context)
        container.addView(overlay, CallDebugOverlayFactory.createLayoutParams(container.context))
        return overlay
    }

    private fun onTrtcSessionStarted(any: Any?): Any? {
        // A non-Boolean argument is treated as false.
        CallDebugStatsManager.refresh(any as? Boolean ?: false)
        return null
    }

    private fun isForceQualityEnabled(any: Any?): Boolean {
        return CallDebugStatsManager.isManualQuality()
    }

    private fun setForceQuality(any: Any?): Any? {
        // A non-Boolean argument turns manual quality off.
        CallDebugStatsManager.setManualQuality(any as? Boolean ?: false)
        return null
    }

    private fun getQualityOptions(any: Any?): String {
        return CallDebugStatsManager.describeOptions()
    }

    /**
     * Builds a call-record message from the store's active call and writes it into the local IM
     * database. The record is skipped when no account is signed in, the database is unavailable or
     * no channel can be found.
     */
    private fun saveCallRecord(mediaType: CallMediaType, reason: CallEndReason) {
        val currentAccountId = AccountConfig.getInstance().getUid()
        if (currentAccountId.isNullOrBlank()) {
            return
        }
        if (!ChatUiKit.getDatabase().isAvailable()) {
            Logger.w(TAG, "skip save call record, IM database unavailable reason=$reason")
            return
        }
        try {
            val call = CallStore.shared.observerState.activeCall.value
            // A blank inviter falls back to the current account as sender.
            val sender = call.inviterId.ifBlank { currentAccountId }
            // Group calls use the group; one-to-one calls use the other party
            val channelId = if (call.chatGroupId.isNotBlank()) {
                call.chatGroupId
            } else if (call.inviterId == currentAccountId) {
                // When the current user placed a one-to-one call, the channel is the first
                // invitee. Otherwise it is the inviter. An empty result is rejected just below.
                call.inviteeIds.firstOrNull().orEmpty()
            } else {
                call.inviterId
            }
            if (channelId.isBlank()) {
                Logger.w(TAG, "skip save call record, channel empty reason=$reason")
                return
            }

            val content = CallRecordContent().apply {
                callType = if (mediaType == CallMediaType.Video) 1 else 0
                // The call's duration is stored as an Int in the second field.
                second = call.duration.toInt()
                // Reject maps to 3, NoResponse to 2, Canceled to 0 and every other reason to 1.
                resultType = when (reason) {
                    CallEndReason.Reject -> 3
                    CallEndReason.NoResponse -> 2
                    CallEndReason.Canceled -> 0
                    else -> 1
                }
            }

            // Rechecks the account and the database right before writing, so a record is not
            // stored after a switch of account since the first check.
            if (currentAccountId != AccountConfig.getInstance().getUid() || !ChatUiKit.getDatabase().isAvailable()) {
                Logger.w(TAG, "skip save call record, account changed reason=$reason")
                return
            }

            val msg = WKMsg().apply {
                this.channelID = channelId
                // Channel type 1 is used for one-to-one calls and 2 for group calls, matching the
                // channelId choice above.
                channelType = if (call.chatGroupId.isBlank()) {
                    1.toByte()
                } else {
                    2.toByte()
                }
                fromUID = sender
                type = 9989
                baseContentMsgModel = content
                // The encoded content gets a "type" field added before it is stored as the
                // message's JSON text.
                this.content = JSONObject(content.encodeMsg().toString()).apply {
                    put("type", type)
                }.toString()
                // A random UUID without dashes gives a 32-character client message number.
                clientMsgNO = UUID.randomUUID().toString().replace("-", "")
                // The timestamp is in seconds, not milliseconds.
                timestamp = System.currentTimeMillis() / 1000
                // Places the record one step after the channel's current order sequence, so it
                // appears after the existing messages.
                orderSeq = WKIM.getInstance().msgManager.getMessageOrderSeq(
                    0L,
                    this.channelID,
                    this.channelType
                ) + 1
                status = 1
            }
            WKIM.getInstance().msgManager.saveAndUpdateConversationMsg(msg, false)
            Logger.i(TAG, "save call record mediaType=$mediaType reason=$reason channel=${maskUserId(channelId)}")
        } catch (t: Throwable) {
            Logger.e(TAG, "save call record failed reason=$reason", t)
        }
    }

    /**
     * Forwards each call end's media type and end reason to saveCallRecord.
     */
    private class CallEndListener : CallListener() {
        override fun onCallEnded(callId: String, mediaType: CallMediaType, endReason: CallEndReason, userId: String) {
            saveCallRecord(mediaType, endReason)
        }
    }
}
