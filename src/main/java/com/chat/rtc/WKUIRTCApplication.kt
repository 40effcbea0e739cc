package com.chat.rtc

import android.content.Intent
import app.meeting.SignalHolder
import com.chat.base.config.AccountConfig
import com.chat.base.endpoint.entity.CallMenu
import com.chat.base.utils.Logger
import com.chat.rtc.service.RTCModel
import com.chat.rtc.trtc.TrtcCallActivity
import com.chat.rtc.trtc.TrtcCallManager
import com.chat.rtc.trtc.TrtcCallSession
import com.chat.rtc.trtc.TrtcConfigManager

/**
 * The app's own calls (provider tencent_trtc or coturn): which provider is active, the ICE servers
 * for peer-to-peer media, and starting a one-to-one call.
 */
object WKUIRTCApplication {
    enum class CallStartResult { STARTED, BUSY, SERVICE_UNAVAILABLE, NETWORK_ERROR, PROVIDER_MISMATCH }

    private const val TAG = "WKUIRTC"

    /** TURN/STUN servers the peer-to-peer (coturn) calls use. */
    val iceServers = ArrayList<Any>()
    private var active = false
    private var awaitingProvider = false

    fun init(iceServers: ArrayList<Any>) {
        updateIceServers(iceServers)
    }

    fun updateIceServers(iceServers: ArrayList<Any>) {
        this.iceServers.clear()
        this.iceServers.addAll(iceServers)
    }

    /** Makes provider the one calls go through and keeps it in the config cache. */
    fun activate(provider: String) {
        val config = TrtcConfigManager.getCached()
        config.enabled = 1
        config.provider = provider
        TrtcConfigManager.save(config)
        active = true
        awaitingProvider = false
    }

    fun deactivate() {
        active = false
        TrtcConfigManager.clear()
    }

    /** Calls wait until the next activate names the provider. */
    fun awaitProviderSelection() {
        awaitingProvider = true
    }

    fun isCalling(): Boolean =
        SignalHolder.signal.active || SignalHolder.signal.visibility || TrtcCallManager.isInRoom()

    /**
     * Prepares this user's credential for the call, has the server ring the peer and opens the
     * call screen as the caller. The result reaches callback once.
     */
    fun startP2PCall(chat: CallMenu, provider: String, callback: (CallStartResult) -> Unit) {
        if (isCalling()) return callback(CallStartResult.BUSY)
        val config = TrtcConfigManager.getCached()
        if (!active || awaitingProvider || config.enabled != 1) return callback(CallStartResult.SERVICE_UNAVAILABLE)
        if (config.provider != provider) return callback(CallStartResult.PROVIDER_MISMATCH)
        if (provider != "tencent_trtc") {
            Logger.warn(TAG, "peer-to-peer calls need the WebRTC call stack, which this build lacks")
            return callback(CallStartResult.SERVICE_UNAVAILABLE)
        }
        val channel = chat.conversationContext.getChannel()
        val activity = chat.conversationContext.getChatActivity()
        val peerUid = channel.channelID
        RTCModel.getInstance().prepareP2PCall(chat.callType, peerUid) { prepare, code, _ ->
            val appId = prepare?.sdk_app_id?.toIntOrNull() ?: 0
            when {
                prepare == null -> return@prepareP2PCall callback(failure(code))
                !prepare.isEnabled -> return@prepareP2PCall callback(CallStartResult.SERVICE_UNAVAILABLE)
                !prepare.isTencentTrtc -> return@prepareP2PCall callback(CallStartResult.PROVIDER_MISMATCH)
                appId <= 0 || prepare.user_id.isNullOrEmpty() || prepare.user_sig.isNullOrEmpty() ->
                    return@prepareP2PCall callback(CallStartResult.SERVICE_UNAVAILABLE)
            }
            config.sdk_app_id = prepare!!.sdk_app_id
            TrtcConfigManager.save(config)
            RTCModel.getInstance().invokeP2PCall(chat.callType, peerUid) { invite, inviteCode, _ ->
                if (invite == null || invite.call_id.isNullOrEmpty() || invite.room_id.isNullOrEmpty()) {
                    return@invokeP2PCall callback(failure(inviteCode))
                }
                val session = TrtcCallSession(
                    appId, prepare.user_id, prepare.user_sig, invite.room_id, invite.call_id,
                    AccountConfig.getInstance().getUid(), peerUid,
                    channel.channelName ?: peerUid, chat.callType, true
                )
                activity.startActivity(
                    Intent(activity, TrtcCallActivity::class.java).putExtra(TrtcCallActivity.EXTRA_SESSION, session)
                )
                callback(CallStartResult.STARTED)
            }
        }
    }

    /** Codes 1..499 are the server's refusal; 0 and 500+ are the network's or the server's fault. */
    private fun failure(code: Int): CallStartResult =
        if (code in 1..499) CallStartResult.SERVICE_UNAVAILABLE else CallStartResult.NETWORK_ERROR
}
