/*
 * Shows the current TrtcCallManager session in an app-wide floating window that displays either
 * the remote video or an elapsed-time counter. show inflates the layout and configures a
 * FloatStarter. Only after the window library reports success does it install a business listener
 * and a TRTC listener bound to that session and view, and start a one-second tick. Listener events
 * are posted to the main handler and checked against ownsWindow, so callbacks from a replaced
 * window or an ended session have no effect. dismiss tears the window down and reports any
 * still-pending creation as failed, and updateWindowBounds keeps the window inside the screen
 * after layout changes and drags.
 */
package com.chat.rtc.trtc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.chat.rtc.R
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloudListener
import app.meeting.PlayerHolder
import app.meeting.SignalHolder
import app.floatwindow.FloatStarter
import floatconfig.DefaultDisplayHeight
import floatconfig.OnFloatCallbacks
import floatcore.FloatManager
import floatutils.DisplayUtils
import wkrtc.floating.Anchor
import wkrtc.floating.ShowPattern

@SuppressLint("StaticFieldLeak")
internal object TrtcFloatingViewManager {
    private const val TAG = "trtc_floating_call"

    private val mainHandler = Handler(Looper.getMainLooper())

    private var floatingView: View? = null
    /**
     * The session and view are compared by identity in ownsWindow and in the callbacks to tell the
     * current window apart from older ones.
     */
    private var floatingSession: TrtcCallSession? = null
    private var remoteVideoView: TXCloudVideoView? = null
    private var timeView: View? = null
    private var timeTv: TextView? = null

    private var appContext: Context? = null
    /**
     * Set while endFloatingCall is tearing the call down so that a second end event does nothing;
     * show resets it for each new window.
     */
    private var endingCall = false
    /**
     * Holds a callback that reports failure to show's caller; dismiss runs it when the window goes
     * away before the library reports a creation result.
     */
    private var pendingCreation: (() -> Unit)? = null

    private fun bindFloatingContent(
        session: TrtcCallSession,
        bindVideo: Boolean = true,
    ) {
        // Remote video is shown only when callType is 1, the call is connected and remote video is
        // available; in every other case the time counter is shown.
        val hasRemoteVideo = session.callType == 1 &&
            TrtcCallManager.connected &&
            TrtcCallManager.remoteVideoAvailable

        val remoteView = remoteVideoView ?: return
        if (hasRemoteVideo) {
            timeView?.visibility = View.GONE
            remoteView.visibility = View.VISIBLE
            // show passes false, so before the window exists only visibility is set; the remote
            // view is started once createdResult has succeeded.
            if (bindVideo) {
                TrtcCallManager.remoteVideoUserId?.let {
                    TrtcCallManager.startRemoteView(
                        it,
                        remoteView,
                    )
                }
            }
        } else {
            remoteView.visibility = View.GONE
            timeView?.visibility = View.VISIBLE
        }
    }

    /**
     * Counts up TrtcCallManager.seconds only while connected and reposts itself every 1000 ms; for
     * example, 125 seconds displays as 02:05.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            val session = floatingSession ?: return
            // Returning before postDelayed ends the loop once the floating session is cleared or
            // replaced.
            if (TrtcCallManager.currentSession !== session) return

            if (TrtcCallManager.connected) {
                TrtcCallManager.seconds++
            }

            timeTv?.text = formatTime(TrtcCallManager.seconds)
            mainHandler.postDelayed(this, 1000)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun show(
        context: Context,
        onCreated: (Boolean) -> Unit,
    ) {
        val session = TrtcCallManager.currentSession
        if (session == null) {
            onCreated(false)
            return
        }

        if (!Settings.canDrawOverlays(context)) {
            onCreated(false)
            return
        }

        val existingFloat = FloatManager.tags[TAG]
        // The window for this same session is already showing, so success is reported without
        // building a new one.
        if (existingFloat?.config?.isShow == true && floatingSession === session) {
            onCreated(true)
            return
        }

        // Tears down any earlier window first; that window's pending callback, if any, reports
        // false to its own caller.
        dismiss()
        endingCall = false
        appContext = context.applicationContext

        val view = LayoutInflater.from(context.applicationContext)
            .inflate(R.layout.floating_trtc_call_layout, null, false)

        floatingSession = session
        floatingView = view
        remoteVideoView = view.findViewById(R.id.remoteVideoView)
        timeView = view.findViewById(R.id.timeView)
        timeTv = view.findViewById<TextView>(R.id.timeTv)?.also {
            it.text = formatTime(TrtcCallManager.seconds)
        }

        bindFloatingContent(session, false)

        // Taps restore the full call screen only while this view still owns the window.
        view.setOnClickListener {
            if (ownsWindow(session, view)) {
                restoreCall(context.applicationContext)
            }
        }

        val businessListener = createBusinessListener(session, view)

        var resultSent = false

        // Reports the creation result to the caller only once.
        fun sendResult(created: Boolean) {
            if (resultSent) return
            resultSent = true
            // pendingCreation is cleared only if this view is still current, so a newer show
            // call's callback is not lost.
            if (floatingView === view) pendingCreation = null
            onCreated(created)
        }
        pendingCreation = { sendResult(false) }

        try {
            // Falls back to the application context whenever the cast to Activity yields null.
            val floatActivity = context.applicationContext as? Activity
            FloatStarter(
                if (floatActivity != null) {
                    floatActivity
                } else {
                    context.applicationContext
                },
            ).apply {
                config.tag = TAG
                config.sidePattern = Anchor.RESULT_HORIZONTAL
                config.showPattern = ShowPattern.ALL_TIME
                val floatOffset = -dp(8f)
                config.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                config.offsetPair = Pair(floatOffset, 0)
                config.layoutChangedGravity = Gravity.TOP or Gravity.END
                val floatMargin = dp(8f)
                // These first borders use the full screen size; updateWindowBounds narrows them
                // after layout.
                val initialSize = DisplayUtils.getScreenWidth(context) - dp(8f)
                val actualScreenHeight = DisplayUtils.getScreenSize(this.context).y
                config.leftBorder = floatMargin
                config.topBorder = floatMargin
                config.rightBorder = initialSize
                config.bottomBorder = actualScreenHeight
                config.displayHeight = DefaultDisplayHeight()
                config.layout = view

                config.callback = object : OnFloatCallbacks {
                    override fun createdResult(
                        isCreated: Boolean,
                        msg: String?,
                        callbackView: View?,
                    ) {
                        // If creation failed, or this view was replaced in the meantime, the else
                        // branch logs the message and reports false instead of installing
                        // listeners.
                        if (isCreated && ownsWindow(session, view)) {
                            TrtcCallManager.setBusinessListener(businessListener)
                            TrtcCallManager.setTrtcListener(createTrtcListener(
                                session = session,
                                view = view,
                                owner = businessListener,
                            ))

                            bindFloatingContent(session)
                            // Bounds are recomputed only when the width or height changes, and the
                            // work is posted so that it runs after the new size is applied.
                            callbackView?.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return@addOnLayoutChangeListener
                                callbackView.post {
                                    if (ownsWindow(session, callbackView)) updateWindowBounds()
                                }
                            }
                            // Runs one more bounds check 180 ms after creation to cover the first
                            // layout.
                            callbackView?.postDelayed({ if (ownsWindow(session, callbackView)) updateWindowBounds() }, 180)
                            // Removing callbacks before posting keeps a single tick loop running.
                            mainHandler.removeCallbacks(tickRunnable)
                            mainHandler.postDelayed(tickRunnable, 1000)
                            sendResult(true)
                        } else {
                            Log.w(TAG, "Cannot create floating call: $msg")
                            if (floatingView === view) dismiss()
                            sendResult(false)
                        }
                    }

                    override fun show(view: View) = Unit

                    // Called by the window library on removal. For the current view it stops the
                    // tick, clears the state and reports false; sendResult ignores this if a
                    // result was already sent.
                    override fun dismiss() {
                        if (floatingView === view) {
                            mainHandler.removeCallbacks(tickRunnable)
                            pendingCreation = null
                            clearViews()
                            sendResult(false)
                        }
                    }

                    override fun hide(view: View) = Unit

                    @SuppressLint("ClickableViewAccessibility")
                    override fun touchEvent(view: View, event: MotionEvent) = Unit

                    override fun drag(view: View, event: MotionEvent) {
                    }

                    // After a drag ends, the window is clamped back inside the borders.
                    override fun dragEnd(draggedView: View) {
                        if (ownsWindow(session, view)) updateWindowBounds()
                    }
                }
            }.checkPermissionAndShow()
        } catch (e: Exception) {
            Log.e(TAG, "Cannot show floating call", e)
            // Any exception while configuring or showing is treated as a failed creation.
            dismiss()
            sendResult(false)
        }
    }

    /**
     * True only while the manager, this object and the window all still point at the given session
     * and view.
     */
    private fun ownsWindow(
        session: TrtcCallSession,
        view: View,
    ): Boolean =
        TrtcCallManager.currentSession === session &&
            floatingSession === session &&
            floatingView === view

    /**
     * Each event is handled on the main thread. If this listener is no longer registered,
     * onPeerAccepted forwards the event through TrtcCallManager.notifyPeerAccepted instead of
     * acting on it.
     */
    private fun createBusinessListener(
        session: TrtcCallSession,
        view: View,
    ) =
        object : TrtcCallManager.BusinessListener {
            override fun onPeerAccepted() {
                mainHandler.post {
                    if (TrtcCallManager.currentSession !== session) return@post
                    if (TrtcCallManager.isBusinessListener(this)) {
                        markFloatingConnected(session, view)
                    } else {
                        TrtcCallManager.notifyPeerAccepted()
                    }
                }
            }

            override fun onPeerRefused() {
                mainHandler.post {
                    endFloatingCall(session, this)
                }
            }

            override fun onPeerEnded() {
                mainHandler.post {
                    endFloatingCall(session, this)
                }
            }
        }

    /**
     * A listener that is no longer registered hands the event on through notifyPeerEnded.
     * Otherwise the call ends once: the player is reset, the window dismissed, the manager
     * destroyed and the signal marked inactive.
     */
    private fun endFloatingCall(
        session: TrtcCallSession,
        owner: TrtcCallManager.BusinessListener,
    ) {
        if (TrtcCallManager.currentSession !== session) return
        if (!TrtcCallManager.isBusinessListener(owner)) {
            TrtcCallManager.notifyPeerEnded()
            return
        }
        if (endingCall) return

        endingCall = true
        PlayerHolder.player.reset()
        dismiss()
        TrtcCallManager.destroy()
        SignalHolder.signal.active = false
    }

    /**
     * Marks the call connected and switches the window to video if it is available; this is
     * ignored when the window has been replaced.
     */
    private fun markFloatingConnected(
        session: TrtcCallSession,
        view: View,
    ) {
        if (!ownsWindow(session, view)) return

        TrtcCallManager.connected = true
        PlayerHolder.player.reset()
        bindFloatingContent(session)
    }

    /**
     * Room-entry and audio-available events count as acceptance, and exit, leave and error events
     * end the call, all through the business listener's posted handlers.
     */
    private fun createTrtcListener(
        session: TrtcCallSession,
        view: View,
        owner: TrtcCallManager.BusinessListener,
    ) =
        object : TRTCCloudListener() {
            override fun onExitRoom(reason: Int) {
                owner.onPeerEnded()
            }

            override fun onError(
                errCode: Int,
                errMsg: String?,
                extraInfo: Bundle?,
            ) {
                mainHandler.post {
                    if (TrtcCallManager.currentSession !== session) return@post
                    // When handleCaptureError returns true, the error is absorbed and the call
                    // continues.
                    if (TrtcCallManager.handleCaptureError(errCode)) return@post

                    owner.onPeerEnded()
                }
            }

            override fun onRemoteUserEnterRoom(userId: String?) {
                owner.onPeerAccepted()
            }

            override fun onRemoteUserLeaveRoom(
                userId: String?,
                reason: Int,
            ) {
                owner.onPeerEnded()
            }

            override fun onUserAudioAvailable(
                userId: String?,
                available: Boolean,
            ) {
                if (available) owner.onPeerAccepted()
            }

            override fun onUserVideoAvailable(
                userId: String?,
                available: Boolean,
            ) {
                mainHandler.post {
                    if (TrtcCallManager.currentSession !== session) return@post
                    // If the manager takes the event, it returns true and this window does not
                    // handle it.
                    if (TrtcCallManager.forwardRemoteVideoAvailable(this, userId, available)) return@post

                    // A null or blank user id falls back to the stored remote user; if there is
                    // none, the event is dropped.
                    val targetUserId = userId
                        ?.takeIf { it.isNotBlank() }
                        ?: TrtcCallManager.remoteVideoUserId
                        ?: return@post
                    // The availability is recorded even when this window no longer owns the
                    // display.
                    TrtcCallManager.setRemoteVideoAvailable(available, targetUserId)
                    if (!ownsWindow(session, view)) return@post

                    if (!available) {
                        // Rendering stops before rebinding, so the time counter takes the video's
                        // place.
                        TrtcCallManager.stopRemoteView(targetUserId)
                    }
                    bindFloatingContent(session)
                }
            }
        }

    /**
     * Opens TrtcCallActivity with the restart extra. FLAG_ACTIVITY_NEW_TASK is needed because the
     * activity is started from the application context, and a failed launch is only logged.
     */
    fun restoreCall(context: Context) {
        if (!TrtcCallManager.canRestoreCall()) return

        val appContext = context.applicationContext
        val intent = Intent(appContext, TrtcCallActivity::class.java).apply {
            putExtra("trtc_call_is_restart", true)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        try {
            appContext.startActivity(intent)
        } catch (e: RuntimeException) {
            Log.e(TAG, "Cannot restore floating call", e)
        }
    }

    fun dismiss() {
        mainHandler.removeCallbacks(tickRunnable)
        val oldView = floatingView
        // The pending callback is taken and cleared before removal, so it runs once, at the end,
        // after the views have been cleared.
        val oldPending = pendingCreation
        pendingCreation = null

        remoteVideoView?.let { oldRemoteView ->
            if (TrtcCallManager.currentSession === floatingSession) {
                TrtcCallManager.remoteVideoUserId?.let {
                    TrtcCallManager.stopRemoteView(it)
                }
            }
            oldRemoteView.onDestroy()
        }

        FloatManager.tags[TAG]?.remove(true)
        // Views are cleared only if no other window was bound while the old one was being removed.
        if (floatingView === oldView) clearViews()
        oldPending?.invoke()
    }

    /**
     * Skips the update while a drag is in progress or the view is detached. For example, with a
     * width of 1080 and a margin of 22, rightBorder is 1058, so a 300-wide view at x=900 is moved
     * to x=758.
     */
    fun updateWindowBounds() {
        val context = appContext ?: return
        val float = FloatManager.tags[TAG] ?: return
        val view = float.frameLayout ?: return
        if (float.config.isDrag || !view.isAttachedToWindow) return

        val margin = dp(8f)
        val right = DisplayUtils.getScreenWidth(context)
        val screenSize = DisplayUtils.getScreenSize(context)
        // Width greater than height is taken as landscape and uses the full height. Otherwise
        // the navigation bar height is also subtracted.
        val screenHeight = if (screenSize.x > screenSize.y) {
            screenSize.y
        } else {
            screenSize.y - DisplayUtils.getNavigationBarHeight(context)
        }
        val statusBarId = context.resources.getIdentifier(
            "status_bar_height",
            "dimen",
            "android",
        )
        // The status bar height is read from the system dimension resource, and 0 is used when
        // that resource is not found.
        val bottom = screenHeight - if (statusBarId > 0) {
            context.resources.getDimensionPixelSize(statusBarId)
        } else {
            0
        }

        float.config.leftBorder = margin
        float.config.topBorder = margin
        float.config.rightBorder = right - margin
        float.config.bottomBorder = bottom - margin

        // coerceAtLeast keeps the upper limit at or above margin, since coerceIn throws when the
        // maximum is below the minimum, as happens when the view is wider than the area.
        val clampedX = float.params.x.coerceIn(margin, (float.config.rightBorder - view.width).coerceAtLeast(margin))
        val clampedY = float.params.y.coerceIn(margin, (float.config.bottomBorder - view.height).coerceAtLeast(margin))
        if (float.params.x != clampedX || float.params.y != clampedY) {
            FloatManager.tags[TAG]?.updateFloat(clampedX, clampedY)
        }
    }

    /**
     * Uses a density of 1 before any context is stored, and truncates the result: 8 dp at density
     * 2.75 gives 22.
     */
    private fun dp(value: Float): Int =
        (value * (appContext?.resources?.displayMetrics?.density ?: 1f)).toInt()

    /**
     * Minutes are not wrapped into hours: 3725 seconds gives 62:05.
     */
    private fun formatTime(seconds: Int): String {
        val m = seconds / 60
        val s = seconds % 60
        return String.format("%02d:%02d", m, s)
    }

    private fun clearViews() {
        floatingSession = null
        floatingView = null
        remoteVideoView = null
        timeView = null
        timeTv = null
    }
}
