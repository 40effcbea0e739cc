/*
 * Implements LoginStore on top of the IM SDK's V2TIMManager. It starts login, logout and profile
 * updates, and keeps the resulting status and profile in two MutableStateFlows that loginState
 * exposes read-only. The SDK answers through each request's callback object and through the shared
 * LoginSdkListener, and those classes write the flows, so state changes only after the SDK
 * replies. login registers the listener and stores credentials only after initSDK succeeds.
 * setCertificateID builds a push configuration and hands it to PushManager either at once or when
 * the status next becomes LOGINED.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import android.content.Context
import com.tencent.cloud.tuikit.engine.common.ContextProvider
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginListener
import io.trtc.tuikit.atomicxcore.api.login.LoginState
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import io.trtc.tuikit.atomicxcore.impl.push.PushConfig
import io.trtc.tuikit.atomicxcore.impl.push.PushManager
import io.trtc.tuikit.atomicxcore.impl.push.LongParser
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class LoginStoreImpl : LoginStore() {

    internal val logger = LogFactory.createLogger("LoginStoreImpl", "file", "AtomicXCore-Live", "LoginStoreImpl")

    /**
     * Starts as UNLOGIN. LoginCallback, LogoutCallback and LoginSdkListener write it.
     */
    internal val loginStatusFlow = MutableStateFlow(LoginStatus.UNLOGIN)
    /**
     * Stays null until a profile arrives from getUsersInfo, an SDK self-info update or a
     * successful setSelfInfo.
     */
    internal val userProfileFlow = MutableStateFlow<UserProfile?>(null)

    internal val listenerRegistry = WeakObserverList<LoginListener>()

    /**
     * Created and registered with the SDK once, on the first login whose initSDK succeeds. The
     * null check stops later logins from adding a second listener, which would deliver every event
     * twice.
     */
    internal var imSdkListener: LoginSdkListener? = null

    internal var currentUserID: String = ""
    internal var currentUserSig: String = ""
    internal var appContext: Context? = null

    /**
     * Read-only views of the two flows, so outside callers can observe state but not change it.
     */
    override val loginState = LoginState(
        loginStatusFlow.asStateFlow(),
        userProfileFlow.asStateFlow()
    )

    override fun addLoginListener(listener: LoginListener) {
        listenerRegistry.addObserver(listener)
    }

    override fun removeLoginListener(listener: LoginListener) {
        listenerRegistry.removeObserver(listener)
    }

    override fun login(context: Context, sdkAppID: Int, userID: String, userSig: String, callback: CompletionHandler?) {
         logger.sendLog(0, "API: login called with sdkAppID=$sdkAppID, userID=$userID")

        val sdkConfig = V2TIMSDKConfig()
        sdkConfig.logLevel = 4
        // If initialisation fails, nothing below runs: no listener is added, no credentials are
        // stored, and the caller gets code 6013.
        val initSuccess = V2TIMManager.getInstance().initSDK(context, sdkAppID, sdkConfig)
        if (!initSuccess) {
            logger.sendLog(2, "API: login initSDK failed")
            callback?.onFailure(6013, "Initialization failed")
            return
        }

        if (imSdkListener == null) {
            imSdkListener = LoginSdkListener(this)
            V2TIMManager.getInstance().addIMSDKListener(imSdkListener)
        }

        // Stored before the login request is sent, so these hold the attempted credentials even if
        // the SDK later rejects them.
        this.sdkAppID = sdkAppID
        currentUserID = userID
        currentUserSig = userSig
        // Keeps the application context rather than the passed one, so an Activity is not held
        // beyond its lifetime.
        appContext = context.applicationContext

        V2TIMManager.getInstance().login(userID, userSig, LoginCallback(this, callback, userID))
    }

    override fun logout(callback: CompletionHandler?) {
         logger.sendLog(0, "API: logout called")
        V2TIMManager.getInstance().logout(LogoutCallback(this, callback))
    }

    override fun setCertificateID(config: Map<String, Any?>) {
         // An empty map leaves any previously cached push config and running observer as they are.
         if (config.isEmpty()) {
             logger.sendLog(1, "[LoginStoreImpl] setCertificateID: config is empty, skip")
             return
         }
         logger.sendLog(0, "[LoginStoreImpl] setCertificateID: keys=${config.keys}")

         val context = ContextProvider.getApplicationContext()

         // Certificate IDs go through LongParser, and the other entries default to an empty
         // string. Each value must be a String or null, because any other type makes the cast
         // throw.
         val pushConfig = PushConfig().apply {
             huaweiId     = LongParser.parseLong(config["huaweiCertificateId"]  as String?)
             xiaomiId     = LongParser.parseLong(config["xiaomiCertificateId"]  as String?)
             xiaomiAppId  = (config["xiaomiAppId"]  as String?) ?: ""
             xiaomiAppKey = (config["xiaomiAppKey"] as String?) ?: ""
             oppoId       = LongParser.parseLong(config["oppoCertificateId"]    as String?)
             oppoAppKey   = (config["oppoAppKey"]   as String?) ?: ""
             oppoSecret   = (config["oppoAppSecret"] as String?) ?: ""
             vivoId       = LongParser.parseLong(config["vivoCertificateId"]    as String?)
             honorId      = LongParser.parseLong(config["honorCertificateId"]   as String?)
             meizuId      = LongParser.parseLong(config["meizuCertificateId"]   as String?)
             meizuAppId   = (config["meizuAppId"]   as String?) ?: ""
             meizuAppKey  = (config["meizuAppKey"]   as String?) ?: ""
             fcmId        = LongParser.parseLong(config["fcmCertificateId"]     as String?)
         }

         val pushManager = PushManager.instance
         val pushAppContext: Context = context!!
         pushManager.logger.sendLog(0, "[PushManager] startPushService entered, config=$pushConfig")
         pushManager.context = pushAppContext.applicationContext
         // Reads the status from LoginStore.shared, not from this instance's flow.
         val loginStatus = LoginStore.shared.loginState.loginStatus.value
         pushManager.logger.sendLog(0, "[PushManager] current loginStatus=$loginStatus")
         // When the user is already logged in, the token is requested at once and pendingConfig is
         // left unchanged.
         if (loginStatus == LoginStatus.LOGINED) {
             pushManager.logger.sendLog(0, "[PushManager] already logged in, execute immediately")
             pushManager.requestToken(pushManager.context!!, pushConfig)
             return
         }
         pushManager.logger.sendLog(0, "[PushManager] not logged in yet, cache config and subscribe loginStatus")
         // Cached before the job check, so an already running collector uses the newest config on
         // its next emission.
         pushManager.pendingConfig = pushConfig
         val job = pushManager.job
         // Only one collector is started. Later calls while it runs just replace pendingConfig.
         if (job != null && job.isActive) {
             pushManager.logger.sendLog(0, "[PushManager] loginObserveJob already active, skip re-subscribe")
             return
         }
         // Registers push with the cached config once the user is logged in
         pushManager.job = pushManager.scope.launch {
             // A StateFlow delivers its current value first and then each change. The token is
             // therefore requested on every switch to LOGINED for as long as this job runs, not
             // only the first one.
             LoginStore.shared.loginState.loginStatus.collect { status ->
                 val cachedConfig = pushManager.pendingConfig
                 val cachedContext = pushManager.context
                 if (status == LoginStatus.LOGINED && cachedConfig != null && cachedContext != null) {
                     pushManager.requestToken(cachedContext, cachedConfig)
                 }
             }
         }
    }

    override fun setSelfInfo(userProfile: UserProfile, callback: CompletionHandler?) {
         logger.sendLog(0, "API: setSelfInfo called with userProfile=$userProfile")
        // Only non-null fields of userProfile are set on the SDK object, so null means the field
        // stays unchanged. customInfo is copied into a new HashMap.
        val info = V2TIMUserFullInfo().apply {
            userProfile.nickname?.let { setNickname(it) }
            userProfile.avatarURL?.let { faceUrl = it }
            userProfile.selfSignature?.let { selfSignature = it }
            userProfile.gender?.let { gender = it.value }
            userProfile.role?.let { role = it }
            userProfile.level?.let { level = it }
            userProfile.birthday?.let { birthday = it }
            userProfile.allowType?.let { allowType = it.value }
            userProfile.customInfo?.let { customInfo = HashMap(it) }
        }
        V2TIMManager.getInstance().setSelfInfo(info, SetSelfInfoCallback(this, userProfile, callback))
    }
}
