package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.view.room.VideoStreamManager
import io.trtc.tuikit.atomicxcore.impl.view.room.handleTouchEvent
import io.trtc.tuikit.atomicxcore.impl.view.room.initInternal
import io.trtc.tuikit.atomicxcore.impl.view.room.isPlayable
import io.trtc.tuikit.atomicxcore.impl.view.room.playParticipantStream
import io.trtc.tuikit.atomicxcore.impl.view.room.setRenderParams
import io.trtc.tuikit.atomicxcore.impl.view.room.updatePlayback

import kotlin.jvm.JvmOverloads

/**
 * RoomParticipantView is a View that renders the camera video stream or screen sharing stream of a room
 * participant.
 *
 * After initializing this View, you must call [init] to set the video stream type and participant
 * info before it can start playing the video stream. You can also call [updateParticipant] to
 * change the target participant after initialization.
 *
 * [setFillMode] changes how the video content is scaled.
 */
class RoomParticipantView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener {

    internal val oid: Int = hashCode()
    internal val log: TuikitLogger = LogFactory.createLogger("RoomParticipantView", "file", "AtomicXCore-Room", "RoomParticipantView")
    /**
     * The render view is built from the application context, so it does not hold a reference to
     * the hosting Activity.
     */
    internal val videoView: TUIVideoView = TUIVideoView(context.applicationContext)

    internal var isActive = false

    internal var streamType: VideoStreamType? = null
    internal var participant: RoomParticipant? = null
    internal var fillMode: FillMode? = null

    internal var clickListener: OnClickListener? = null
    internal var measureLayoutRunnable: Runnable? = null
    internal var touchDownPointX = 0f
    internal var touchDownPointY = 0f
    internal var pressedPoint1X = 0f
    internal var pressedPoint1Y = 0f
    internal var pressedPoint2X = 0f
    internal var pressedPoint2Y = 0f
    internal var distBeforeMove = 0.0
    internal var distAfterMove = 0.0
    internal var isClickAction = false

    init {
        initInternal()
        setOnTouchListener(this)
    }

    override fun onDetachedFromWindow() {
        // Runs before super, so the playback update happens while the view is still attached.
        updatePlayback()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only a width change triggers a stream-quality check. A height-only change returns here.
        if (w == oldw || !isPlayable) return

        val ext = participant ?: return
        val view: View = videoView
        val userID = ext.userID
        val videoStreamManager = VideoStreamManager.shared
        // Returns early when the manager has no stream entry for this user.
        val streamInfo = videoStreamManager.streamInfos[userID] ?: return
        // Small views use the low-quality stream once five or more streams are active
        val expectedType = if (videoStreamManager.cameraUsers.size >= 5 && view.width <= 960) {
            TUIRoomDefine.VideoStreamType.CAMERA_STREAM_LOW
        } else {
            TUIRoomDefine.VideoStreamType.CAMERA_STREAM
        }
        // Quality is switched only on a mismatch. For example, 6 active streams and a 720 px wide
        // view expect CAMERA_STREAM_LOW, while 4 active streams expect CAMERA_STREAM at any width.
        if (streamType == VideoStreamType.CAMERA && expectedType != streamInfo.streamType) {
            VideoStreamManager.shared.startPlayCamera(userID, videoView)
        }
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return handleTouchEvent(view, event)
    }

    /**
     * Posts [measureLayoutRunnable], if set, after each layout request.
     */
    override fun requestLayout() {
        super.requestLayout()
        // The runnable is posted again on every layout request, so several copies can be queued
        // before any of them runs.
        measureLayoutRunnable?.let {
            post(it)
        }
    }

    /**
     * Set whether this component is an active view, which controls if the video stream is played.
     *
     * By default, [isActive] is false and the view is inactive.
     */
    fun setActive(isActive: Boolean) {
        // Stored before the calls below, which receive this view and therefore see the new value.
        this.isActive = isActive
        if (!isActive) {
            updatePlayback()
        } else if (isPlayable) {
            // The !! operators assume isPlayable returns true only once streamType and participant
            // are set. Otherwise this throws.
            playParticipantStream(streamType!!, participant!!)
        }
    }

    override fun setOnClickListener(clickListener: OnClickListener?) {
        super.setOnClickListener(clickListener)
        this.clickListener = clickListener
    }

    /**
     * Set the display mode of the video stream.
     *
     * The mode is applied right away if the view is currently playing.
     */
    fun setFillMode(fillMode: FillMode) {
        this.fillMode = fillMode
        if (isPlayable) {
            // The mode is stored even when nothing is playing, so the field always holds the last
            // requested value.
            setRenderParams(streamType!!, participant!!, fillMode)
        }
    }

    /**
     * Change the target participant after initialization.
     */
    fun updateParticipant(participant: RoomParticipant) {
        this.participant = participant
        if (isPlayable) {
            // Plays with the argument just stored, replacing the previous participant's stream.
            playParticipantStream(streamType!!, participant)
        }
    }

    /**
     * Set the video stream type to be rendered by the current component, causing the RoomParticipantView to render either
     * [VideoStreamType.CAMERA] or [VideoStreamType.SCREEN] stream.
     */
    fun updateStreamType(streamType: VideoStreamType) {
        this.streamType = streamType
        if (isPlayable) {
            // Throws if no participant has been set while isPlayable is true.
            playParticipantStream(streamType, participant!!)
        }
    }

    /**
     * Initialize the video stream type and participant info.
     *
     * This must be called after creating the component and before it can start playing the video stream.
     */
    fun init(streamType: VideoStreamType, participant: RoomParticipant) {
        this.streamType = streamType
        this.participant = participant

        // When the view is not yet playable, nothing plays here, and setActive(true) starts
        // playback later.
        if (isPlayable) {
            playParticipantStream(streamType, participant)
        }
    }
}
