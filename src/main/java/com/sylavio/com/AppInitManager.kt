/*
 * Singleton that wires up the app's subsystems once initialize is called with an Activity and the
 * server config. It restores the database, tracks message acks and reconnection, and registers red
 * packets and the type-1 chat row provider. It then adds event-bus routes for opening chats,
 * diagnostic reports and the login screen, and finally starts the RTC router with ICE servers from
 * the config. watchMessageAcks pairs each sent message with its ack through a shared
 * PendingRequestCache and a main-thread Handler. onFirstUserAction logs only its first call in the
 * process.
 */
package com.sylavio.com

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.connection.IMReconnectManager
import app.customerservice.CustomerServiceConfig
import app.connection.PendingRequestCache
import app.message.recovery.PendingMessageRecovery
import app.redpacket.RedPacketRegistrar
import com.chat.base.endpoint.entity.ChatViewParams
import com.chat.base.msgitem.CallViewController
import com.chat.base.utils.DiagnosticLog
import com.chat.login.ui.WKLoginActivity
import com.chat.uikit.ChatUiKit
import com.chat.uikit.chat.ChatActivity
import com.chat.uikit.chat.provider.WKTextProvider
import com.sylavio.com.call.RtcRouter
import com.xinbida.wukongim.WKIM
import diagnostic.CrashHandler
import diagnostic.DiagnosticReporter
import event.EventBus

/** Starts the app's parts once the enterprise config is applied. */
object AppInitManager {
    /**
     * Set by the first onFirstUserAction call and never reset.
     */
    private var firstActionSeen = false
    /**
     * The main looper makes the delayed ack checks run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by clientMsgNO: a send adds an entry and its ack removes it.
     */
    private val pendingAcks = PendingRequestCache()

    fun initialize(activity: Activity, config: ServerConfigManager.Config) {
        ChatUiKit.getInstance().tryRestoreDatabase()
        PendingMessageRecovery.registerAckListener()
        watchMessageAcks()
        IMReconnectManager.register(activity)
        IMReconnectManager.setEnabled(true)
        RedPacketRegistrar.INSTANCE.register()
        // View type 1 here matches WKTextProvider's getItemViewType.
        CallViewController.getInstance().register(1, WKTextProvider())
        // The cast to ChatViewParams is unchecked. The bus handlers return null because they
        // produce no value.
        EventBus.getInstance().register("chat_show_chat_view") { params -> ChatActivity.show(params as ChatViewParams); null }
        DiagnosticReporter.init(activity)
        CrashHandler.install(activity)
        CustomerServiceConfig.instance.reload()
        EventBus.getInstance().register("diagnostic_create_report") { param -> createReport(param); null }
        // The end of a logout (a 401 answer): the login screen, alone in a new task.
        EventBus.getInstance().register("main_show_home_view") { from -> showLogin(activity, from); null }
        // The ICE list comes from the config's TURN fields, or is empty when they are incomplete.
        RtcRouter.init(activity, iceServers(config))
    }

    /** The config's TURN server as the one ICE server of peer-to-peer calls; none when incomplete. */
    private fun iceServers(config: ServerConfigManager.Config): ArrayList<Any> {
        // A config missing required fields gives no ICE servers at all.
        if (!config.hasRequiredFields()) return ArrayList()
        return arrayListOf(
            mapOf(
                "urls" to config.turnAddress,
                "username" to config.turnUsername,
                "credential" to config.turnCredential
            )
        )
    }

    private fun showLogin(context: Context, from: Any?) {
        // The application context has no task of its own, so the NEW_TASK flag is needed.
        // CLEAR_TASK drops every screen already in that task.
        val intent = Intent(context.applicationContext, WKLoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // A non-Int or null origin is passed as 0.
        intent.putExtra("from", from as? Int ?: 0)
        context.applicationContext.startActivity(intent)
    }

    /** A problem type alone (engineering mode) or a map of problemType and summary (home monitor). */
    private fun createReport(param: Any?) {
        // Other parameter types are ignored. A missing problemType turns into the text "null",
        // while a missing summary becomes "".
        when (param) {
            is String -> DiagnosticReporter.reportProblem(param, "")
            is Map<*, *> -> DiagnosticReporter.reportProblem("${param["problemType"]}", "${param["summary"] ?: ""}")
        }
    }

    fun onFirstUserAction(activity: Activity) {
        // Only the first call records a log entry.
        if (firstActionSeen) return
        firstActionSeen = true
        DiagnosticLog.record("应用启动", "用户首次操作：${activity.javaClass.simpleName}")
    }

    /** A sent message with no ack after 25 s makes the reconnect manager check the connection. */
    private fun watchMessageAcks() {
        val msgManager = WKIM.getInstance().msgManager
        // Each send records its clientMsgNO with the send time and schedules one check 25 s later.
        msgManager.addOnSendMsgCallback("app_pending_ack") { msg ->
            pendingAcks.addEntry(msg.clientMsgNO, System.currentTimeMillis())
            handler.postDelayed({
                // The cache is asked, given the current time, whether entries have timed out; only
                // then is the reconnect manager asked to check.
                if (pendingAcks.flagTimedOut(System.currentTimeMillis())) {
                    IMReconnectManager.scheduleAckTimeoutCheck()
                }
            }, 25_000L)
        }
        // An ack removes its entry, so later checks no longer count that message.
        msgManager.addOnSendMsgAckListener("app_pending_ack") { msg -> pendingAcks.removeEntry(msg.clientMsgNO) }
    }
}
