/*
 * Shows an incoming call: it rings and vibrates, and lets the user refuse, answer with the
 * invite's call type, or answer with audio only. If nobody acts within 30 seconds it refuses on
 * its own. Answering makes two server requests in order, prepare and then accept, and after each
 * one it returns to the UI thread and checks that the screen is still live. Refusal, the peer
 * ending or refusing, and setup failure all lead to finishCall, which runs its teardown only once.
 * The enteringCall flag decides whether onDestroy releases shared state or leaves it for the call
 * screen.
 */
package com.chat.rtc.trtc

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.meeting.PlayerHolder
import app.meeting.SignalHolder
import app.meeting.StatusBarUtils
import com.chat.base.config.AccountConfig
import com.chat.rtc.R
import com.chat.rtc.service.RTCModel

/**
 * 来电界面。
 */
class TrtcIncomingActivity : AppCompatActivity(), TrtcCallManager.BusinessListener {

    private val handler = Handler(Looper.getMainLooper())
    private var vibrator: Vibrator? = null
    private var audioManager: AudioManager? = null
    private lateinit var pending: TrtcPendingInvite
    /**
     * Set as soon as answering starts, so a second tap and any later refuse (including the
     * timeout) do nothing.
     */
    private var answered = false
    /**
     * True once teardown has begun, so finishCall runs only once and the pending answer callbacks
     * stop through canContinueAnswer.
     */
    private var finishingCall = false
    /**
     * Set only by refuse, so finishCall and onDestroy skip stopRing and do not stop the player
     * after the hang-up tone starts.
     */
    private var playExitTone = false
    /**
     * Set before handing off to the call screen, so onDestroy leaves the business listener, the
     * active signal and the audio mode in place for it.
     */
    private var enteringCall = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setContentView(R.layout.act_trtc_incoming_layout)
        StatusBarUtils.applyStatusBar(window, ContextCompat.getColor(this, R.color.color232323))
        // Without the invite, the activity finishes before any ringing, audio mode or listener is
        // set up, and onDestroy never reads pending.
        pending = intent.getParcelableExtra(EXTRA_INVITE) ?: run { finish(); return }
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        @Suppress("DEPRECATION")
        run {
            audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        }
        SignalHolder.signal.active = true
        TrtcCallManager.setBusinessListener(this)

        findViewById<TextView>(R.id.nameTv).text = pending.fromName
        findViewById<TextView>(R.id.statusTv).text =
            if (pending.callType == 1)
                getString(R.string.invitation_video_call)
            else
                getString(R.string.invite_join_call)

        SignalHolder.signal.loadAvatar(this, pending.fromUid, findViewById<ImageView>(R.id.avatarIv), 80, true)

        // For an audio invite (type 0), the separate audio-only button is hidden and the main
        // answer button shows the audio icon.
        if (pending.callType == 0) {
            findViewById<View>(R.id.answerAudioIv).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.answerIconIv).setImageResource(R.mipmap.ic_audio_answer)
        }

        startRing()
        findViewById<View>(R.id.refuseIv).setOnClickListener { refuse() }
        findViewById<View>(R.id.answerIv).setOnClickListener { answer(pending.callType) }
        findViewById<View>(R.id.answerAudioIv).setOnClickListener { answer(0) }
        // 30 秒无人接听自动拒绝
        handler.postDelayed({ refuse() }, 30000L)
    }

    private fun answer(callType: Int) {
        if (answered || !canContinueAnswer()) return
        answered = true
        // Cancels the 30-second auto-refuse so it cannot fire while the server requests are in
        // flight.
        handler.removeCallbacksAndMessages(null)
        stopRing()
        RTCModel.getInstance().prepareP2PCall(callType, pending.fromUid) { prepare, ret, _ ->
            runOnUiThread {
                // The peer may have ended the call, or the screen may have closed, while the
                // prepare request was pending.
                if (!canContinueAnswer()) return@runOnUiThread
                if (prepare == null) {
                    showSetupFailed()
                    return@runOnUiThread
                }
                // A missing or non-numeric app id becomes 0, which the check below rejects. For
                // example, "abc" leads to the setup-failed toast.
                val appId = prepare.sdk_app_id.toIntOrNull() ?: 0
                if (ret != 200 || !prepare.isEnabled || !prepare.isTencentTrtc ||
                    appId <= 0 || prepare.user_id.isNullOrEmpty() || prepare.user_sig.isNullOrEmpty()
                ) {
                    showSetupFailed()
                    return@runOnUiThread
                }
                // Accept is sent only after prepare returns usable credentials.
                RTCModel.getInstance().acceptP2PCall(callType, pending.fromUid, pending.callId, pending.strRoomId) { acceptRet, _ ->
                    runOnUiThread {
                        if (!canContinueAnswer()) return@runOnUiThread
                        if (acceptRet != 200) {
                            showSetupFailed()
                            return@runOnUiThread
                        }
                        val session = TrtcCallSession(
                            appId,
                            prepare.user_id,
                            prepare.user_sig,
                            pending.strRoomId,
                            pending.callId,
                            AccountConfig.getInstance().getUid(),
                            pending.fromUid,
                            pending.fromName,
                            callType,
                            false,
                            true
                        )
                        // This must be set before finish(), because onDestroy reads it to decide
                        // what to release.
                        enteringCall = true
                        startActivity(
                            Intent(this, TrtcCallActivity::class.java)
                                .putExtra("trtc_call_session", session)
                        )
                        finish()
                    }
                }
            }
        }
    }

    private fun refuse() {
        // Once answering has started, refusal is ignored, so neither the timeout nor a late tap
        // can cancel it. The refuse request's result is not observed.
        if (answered || finishingCall) return
        stopRing()
        RTCModel.getInstance().refuseP2PCall(pending.callType, pending.fromUid, pending.callId, pending.strRoomId, null)
        playExitTone = true
        finishCall()
    }

    override fun onPeerEnded() {
        runOnUiThread { finishCall() }
    }

    override fun onPeerRefused() {
        runOnUiThread { finishCall() }
    }

    /**
     * Guards the async answer callbacks against acting on a screen that is finishing or already
     * destroyed.
     */
    private fun canContinueAnswer(): Boolean = !finishingCall && !isFinishing && !isDestroyed

    private fun finishCall() {
        if (finishingCall) return
        finishingCall = true
        handler.removeCallbacksAndMessages(null)
        // On the refuse path the player is not stopped here, so the hang-up tone can play.
        if (!playExitTone) stopRing()
        if (playExitTone) playHangupTone()
        TrtcCallManager.setBusinessListener(null)
        SignalHolder.signal.active = false
        @Suppress("DEPRECATION")
        audioManager?.mode = AudioManager.MODE_NORMAL
        finish()
    }

    private fun showSetupFailed() {
        Toast.makeText(this, R.string.rtc_call_setup_failed, Toast.LENGTH_SHORT).show()
        finishCall()
    }

    private fun startRing() {
        PlayerHolder.player.play(this, "lim_rtc_call.mp3", true)
        if (vibrator?.hasVibrator() == true) {
            // Pattern: no delay, vibrate 500 ms, pause 1000 ms. A repeat index of 0 loops it until
            // stopRing cancels it.
            vibrator?.vibrate(
                VibrationEffect.createWaveform(longArrayOf(0, 500, 1000), 0)
            )
        }
    }

    private fun stopRing() {
        vibrator?.cancel()
        PlayerHolder.player.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the auto-refuse if the activity is destroyed by any route other than finishCall.
        handler.removeCallbacksAndMessages(null)
        if (!playExitTone) stopRing()
        if (!enteringCall) {
            TrtcCallManager.setBusinessListener(null)
            SignalHolder.signal.active = false
            // The call screen that takes over keeps its own communication mode.
            audioManager?.mode = AudioManager.MODE_NORMAL
        }
    }

    private fun playHangupTone() {
        PlayerHolder.player.play(this, "lim_rtc_hangup.wav", false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed, so the screen closes only through answer, refuse, timeout or
        // the peer's action.
        return if (keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Intent extra key under which the caller passes the TrtcPendingInvite.
         */
        const val EXTRA_INVITE = "trtc_pending_invite"
    }
}
