package com.chat.rtc

import android.content.Intent
import app.meeting.SessionHolder
import app.meeting.SignalHolder
import com.chat.base.config.AccountConfig
import com.chat.base.endpoint.entity.CallMenu
import com.chat.base.utils.Logger
import com.chat.rtc.entity.RtcOfflineMsg
import com.chat.rtc.multi.ChooseCallMembersActivity
import com.chat.rtc.service.RTCModel
import com.chat.rtc.trtc.TrtcCallActivity
import com.chat.rtc.trtc.TrtcCallManager
import com.chat.rtc.trtc.TrtcCallSession
import com.chat.rtc.trtc.TrtcConfigManager
import com.chat.rtc.trtc.TrtcIncomingActivity
import com.chat.rtc.trtc.TrtcPendingInvite
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKCMD
import core.ChatConfigHolder
import event.CallEventListener
import rtc.RequestCallback
import rtc.RequestError
import rtc.conference.MultiCallActivity
import rtc.p2p.CallActivity
import wkrtc.api.SignalClient

/**
 * The app's own calls (provider tencent_trtc or coturn): which provider is active, the ICE servers
 * for peer-to-peer media, starting a one-to-one call, and the app server's call steps that reach
 * this user as IM commands (rtc.p2p.invoke rings, accept/refuse/cancel/hangup reach the open call).
 */
object WKUIRTCApplication {
    enum class CallStartResult { STARTED, BUSY, SERVICE_UNAVAILABLE, NETWORK_ERROR, PROVIDER_MISMATCH }

    private const val TAG = "WKUIRTC"
    private const val CMD_KEY = "wk_rtc_p2p"

    /** TURN/STUN servers the peer-to-peer (coturn) calls use. */
    val iceServers = ArrayList<Any>()
    private var active = false
    private var awaitingProvider = false
    /** The one-to-one call this user rings or is in; steps of other calls are not its peer's. */
    private var currentCallId = ""

    fun init(iceServers: ArrayList<Any>) {
        updateIceServers(iceServers)
    }

    private fun onCmd(cmd: WKCMD) {
        val param = cmd.paramJsonObject ?: return
        val step = cmd.cmdKey.removePrefix("rtc.p2p.")
        if (step == "invoke") {
            val from = param.optString("from_uid")
            return ring(RtcOfflineMsg(from, 1, from, param.optInt("call_type"), param.optString("call_id"),
                param.optString("room_id"), param.optString("provider") == "tencent_trtc"))
        }
        if (param.optString("call_id") != currentCallId) return
        when (step) {
            "accept" -> TrtcCallManager.notifyPeerAccepted()
            "refuse" -> TrtcCallManager.notifyPeerRefused()
            "cancel", "hangup" -> TrtcCallManager.notifyPeerEnded()
        }
    }

    /** Opens the incoming screen of a TRTC invitation; a busy line refuses it. */
    private fun ring(msg: RtcOfflineMsg) {
        if (!msg.isTrtc) return
        if (isCalling()) {
            RTCModel.getInstance().refuseP2PCall(msg.callType, msg.invokeUID, msg.callId, msg.strRoomId, null)
            return
        }
        currentCallId = msg.callId
        val name = WKIM.getInstance().channelManager.getChannel(msg.channelId, msg.channelType)?.channelName
        val context = ChatConfigHolder.getInstance().context
        val invite = TrtcPendingInvite(msg.invokeUID, name ?: msg.invokeUID, msg.callType, msg.callId, msg.strRoomId)
        context.startActivity(
            Intent(context, TrtcIncomingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(TrtcIncomingActivity.EXTRA_INVITE, invite)
        )
    }

    fun updateIceServers(iceServers: ArrayList<Any>) {
        this.iceServers.clear()
        this.iceServers.addAll(iceServers)
    }

    /**
     * Makes provider the one calls go through and keeps it in the config cache; the app server's
     * call steps are heard from now on. For coturn this user's WebRTC signalling connects, so
     * group-call invitations ring here.
     */
    fun activate(provider: String) {
        val config = TrtcConfigManager.getCached()
        config.enabled = 1
        config.provider = provider
        TrtcConfigManager.save(config)
        active = true
        awaitingProvider = false
        WKIM.getInstance().cmdManager.addCmdListener(CMD_KEY) { onCmd(it) }
        val uid = AccountConfig.getInstance().getUid()
        if (provider != "coturn") return closeSignaling()
        if (SignalHolder.signal.signaling?.uid != uid) {
            closeSignaling()
            val client = SignalClient(uid)
            client.addListener(object : CallEventListener {
                override fun onInvited(from: String, roomId: String, callType: Int, multi: Boolean) {
                    if (multi) ringMultiCall(from, roomId, callType)
                }
            })
            SignalHolder.signal.signaling = client
            SessionHolder.session.transport = client
        }
        SignalHolder.signal.signaling!!.connect(object : RequestCallback {
            override fun onSuccess(obj: Any?) = Unit

            override fun onFailure(error: RequestError) {
                Logger.warn(TAG, "WebRTC 信令连接失败 ${error.message}")
            }
        })
    }

    fun deactivate() {
        active = false
        TrtcConfigManager.clear()
        WKIM.getInstance().cmdManager.removeCmdListener(CMD_KEY)
        closeSignaling()
    }

    private fun closeSignaling() {
        SignalHolder.signal.signaling?.disconnect()
        SignalHolder.signal.signaling = null
        SessionHolder.session.transport = null
    }

    /** Opens the group call screen of an invitation to answer; a busy line refuses it. */
    private fun ringMultiCall(from: String, roomId: String, callType: Int) {
        if (isCalling()) return SignalHolder.signal.signaling!!.refuse(roomId)
        val name = WKIM.getInstance().channelManager.getChannel(from, 1)?.channelName ?: from
        val context = ChatConfigHolder.getInstance().context
        context.startActivity(
            Intent(context, MultiCallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("roomId", roomId).putExtra("callType", callType).putExtra("remoteUserId", from)
                .putExtra("name", name)
        )
    }

    /** Opens the member picker of a group call from a group chat, when the WebRTC calls serve. */
    fun startMultiCall(chat: CallMenu, callback: (CallStartResult) -> Unit) {
        if (isCalling()) return callback(CallStartResult.BUSY)
        if (!active || awaitingProvider || SignalHolder.signal.signaling == null) {
            return callback(CallStartResult.SERVICE_UNAVAILABLE)
        }
        val channel = chat.conversationContext.getChannel()
        val activity = chat.conversationContext.getChatActivity()
        activity.startActivity(
            Intent(activity, ChooseCallMembersActivity::class.java).putExtra("channelId", channel.channelID)
                .putExtra("channelType", channel.channelType).putExtra("callType", chat.callType)
        )
        callback(CallStartResult.STARTED)
    }

    /** Calls wait until the next activate names the provider. */
    fun awaitProviderSelection() {
        awaitingProvider = true
    }

    fun isCalling(): Boolean =
        SignalHolder.signal.active || SignalHolder.signal.visibility || TrtcCallManager.isInRoom()

    /**
     * Opens the WebRTC call screen as the caller (coturn: it rings through the WebRTC signalling);
     * for TRTC prepares this user's credential for the call, has the server ring the peer and opens
     * the call screen as the caller. The result reaches callback once.
     */
    fun startP2PCall(chat: CallMenu, provider: String, callback: (CallStartResult) -> Unit) {
        if (isCalling()) return callback(CallStartResult.BUSY)
        val config = TrtcConfigManager.getCached()
        if (!active || awaitingProvider || config.enabled != 1) return callback(CallStartResult.SERVICE_UNAVAILABLE)
        if (config.provider != provider) return callback(CallStartResult.PROVIDER_MISMATCH)
        val channel = chat.conversationContext.getChannel()
        val activity = chat.conversationContext.getChatActivity()
        val peerUid = channel.channelID
        if (provider == "coturn") {
            activity.startActivity(
                Intent(activity, CallActivity::class.java).putExtra("peerId", peerUid)
                    .putExtra("callType", chat.callType).putExtra("waitingForAnswer", true)
            )
            return callback(CallStartResult.STARTED)
        }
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
                currentCallId = invite.call_id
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
