/*
 * Extension functions that let RoomParticipantView show one participant's video: they bind or
 * unbind the local preview, or start and stop a remote camera or screen-share stream through the
 * shared VideoStreamManager. The calls read the current login user, and any path returns early
 * when that id is null or empty. The local user is never played as a remote stream; that user's
 * view is set as the engine's local video view instead. The view's own fields hold the touch state
 * for pinch-zoom and panning on screen-share views, and successive MotionEvents update that state.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import android.view.MotionEvent
import android.view.View
import com.tencent.trtc.TRTCCloudDef
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.view.FillMode
import io.trtc.tuikit.atomicxcore.api.view.RoomParticipantView
import io.trtc.tuikit.atomicxcore.api.view.VideoStreamType
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Adds videoView as a child and stores a Runnable that re-measures and re-lays out the view at its
 * current bounds.
 */
internal fun RoomParticipantView.initInternal() {
    measureLayoutRunnable = Runnable { remeasureAndLayout() }
    addView(videoView)
}

/**
 * Measures with EXACTLY specs at the view's current width and height, then lays out at the same
 * position, so the children get a fresh pass without the size changing.
 */
private fun RoomParticipantView.remeasureAndLayout() {
    measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
    )
    layout(left, top, right, bottom)
}

/**
 * The view is playable only when it has a stream type, a participant and isActive; any one of them
 * missing makes it false.
 */
internal val RoomParticipantView.isPlayable: Boolean
    get() = streamType != null && participant != null && isActive

/**
 * Stops what this view shows rather than starting anything. For the local user it clears the
 * engine's local video view. For a remote user it stops the camera or screen-share stream and
 * detaches the view (removeVideoView = true). It does nothing when either id is missing or no
 * stream type is set.
 */
internal fun RoomParticipantView.updatePlayback() {
    val userId = participant?.userID
    val loginUserId = LoginStore.shared.loginState.loginUserInfo.value?.userID
    if (loginUserId.isNullOrEmpty() || userId.isNullOrEmpty()) {
        return
    }

    if (userId == loginUserId) {
        VideoStreamManager.shared.engine.setLocalVideoView(null)
        return
    }

    when (streamType) {
        VideoStreamType.CAMERA -> {
            VideoStreamManager.shared.stopPlayCamera(userId, videoView, true)
        }

        VideoStreamType.SCREEN -> {
            VideoStreamManager.shared.stopPlayScreenShare(userId, videoView, true)
        }

        null -> Unit
    }
}

/**
 * Builds render params from fillMode: FILL maps to the TRTC fill mode and any other value maps to
 * fit. The params go to the local renderer when the participant is the login user, or else to the
 * remote stream that the type selects.
 */
internal fun setRenderParams(
    streamType: VideoStreamType,
    participant: RoomParticipant,
    fillMode: FillMode,
) {
    val streamManager = VideoStreamManager.shared
    val userId = participant.userID
    val loginUserId = LoginStore.shared.loginState.loginUserInfo.value?.userID
    if (loginUserId.isNullOrEmpty()) {
        streamManager.logger.sendLog(2, "Invalid login userId")
        return
    }

    val renderParams = TRTCCloudDef.TRTCRenderParams().apply {
        this.fillMode = if (fillMode == FillMode.FILL) {
            TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL
        } else {
            TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT
        }
    }

    if (userId == loginUserId) {
        streamManager.engine.trtcCloud.setLocalRenderParams(renderParams)
        return
    }

    // The camera sets both the big and the small stream, because startPlayCamera may pick either
    // quality for a user. Screen share uses the SUB stream.
    when (streamType) {
        VideoStreamType.CAMERA -> {
            streamManager.engine.trtcCloud.setRemoteRenderParams(
                userId,
                TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                renderParams
            )
            streamManager.engine.trtcCloud.setRemoteRenderParams(
                userId,
                TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL,
                renderParams
            )
        }

        VideoStreamType.SCREEN -> {
            streamManager.engine.trtcCloud.setRemoteRenderParams(
                userId,
                TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB,
                renderParams
            )
        }
    }
}

/**
 * The render mode is applied before the view is bound, and only when fillMode is set. A remote
 * stream is started when the device status is ON and otherwise stopped. Stopping here passes
 * removeVideoView = false, so the view stays attached to that user's stream.
 */
internal fun RoomParticipantView.playParticipantStream(
    streamType: VideoStreamType,
    participant: RoomParticipant,
) {
    val loginUserId = LoginStore.shared.loginState.loginUserInfo.value?.userID
    if (loginUserId.isNullOrEmpty()) {
        log.sendLog(2, "Invalid login userId")
        return
    }

    fillMode?.let { mode ->
        setRenderParams(streamType, participant, mode)
    }

    if (participant.userID == loginUserId) {
        VideoStreamManager.shared.engine.setLocalVideoView(videoView)
        return
    }

    when (streamType) {
        VideoStreamType.CAMERA -> {
            if (participant.cameraStatus == DeviceStatus.ON) {
                VideoStreamManager.shared.startPlayCamera(participant.userID, videoView)
            } else {
                VideoStreamManager.shared.stopPlayCamera(participant.userID, videoView, false)
            }
        }

        VideoStreamType.SCREEN -> {
            if (participant.screenShareStatus == DeviceStatus.ON) {
                VideoStreamManager.shared.startPlayScreenShare(participant.userID, videoView)
            } else {
                VideoStreamManager.shared.stopPlayScreenShare(participant.userID, videoView, false)
            }
        }
    }
}

/**
 * Handles touches only for screen-share views. It returns false for other stream types so the
 * event passes on, and it returns true (consumed) for every event on a screen-share view.
 */
internal fun RoomParticipantView.handleTouchEvent(
    view: View,
    event: MotionEvent,
): Boolean {
    if (streamType != VideoStreamType.SCREEN) {
        return false
    }

    val touchCount = event.pointerCount
    when (event.action and MotionEvent.ACTION_MASK) {
        // A single-finger press records its start point and marks the gesture as a possible click.
        MotionEvent.ACTION_DOWN -> {
            if (touchCount == 1) {
                touchDownPointX = event.x
                touchDownPointY = event.y
                isClickAction = true
            }
        }

        MotionEvent.ACTION_MOVE -> {
            if (touchCount == 1) {
                // A drift of 10 px or more on either axis from the press point cancels the click,
                // for example a move from (100,100) to (100,112).
                val dx = abs(event.x - touchDownPointX)
                val dy = abs(event.y - touchDownPointY)
                if (dx >= 10f || dy >= 10f) {
                    isClickAction = false
                }
            }

            if (touchCount == 2) {
                val newPoint1X = event.getX(0)
                val newPoint2X = event.getX(1)
                val newPoint1Y = event.getY(0)
                val newPoint2Y = event.getY(1)

                // Deltas are taken against the points of the previous event and not the first
                // press, so the pan is incremental.
                val moveX1 = (newPoint1X - pressedPoint1X).toDouble()
                val moveX2 = (newPoint2X - pressedPoint2X).toDouble()
                val moveY1 = (newPoint1Y - pressedPoint1Y).toDouble()
                val moveY2 = (newPoint2Y - pressedPoint2Y).toDouble()
                pressedPoint1X = newPoint1X
                pressedPoint2X = newPoint2X
                pressedPoint1Y = newPoint1Y
                pressedPoint2Y = newPoint2Y

                // Panning applies only while zoomed. The pivot moves against the average finger
                // travel since the previous event; if both fingers moved +20 px in x,
                // pivotX drops by 20.
                if (scaleX > 1.0f) {
                    val offsetX = -(moveX1 / 2 + moveX2 / 2).toFloat()
                    val offsetY = -(moveY1 / 2 + moveY2 / 2).toFloat()
                    var newPivotX = pivotX + offsetX
                    var newPivotY = pivotY + offsetY

                    // Keep the zoom pivot inside the view bounds
                    if (newPivotX < 0f && newPivotY < 0f) {
                        newPivotX = 0f
                        newPivotY = 0f
                    } else if (newPivotX > 0f && newPivotY < 0f) {
                        newPivotX = newPivotX.coerceAtMost(width.toFloat())
                        newPivotY = 0f
                    } else if (newPivotX < 0f && newPivotY > 0f) {
                        newPivotX = 0f
                        newPivotY = newPivotY.coerceAtMost(height.toFloat())
                    } else {
                        newPivotX = newPivotX.coerceAtMost(width.toFloat())
                        newPivotY = newPivotY.coerceAtMost(height.toFloat())
                    }
                    pivotX = newPivotX
                    pivotY = newPivotY
                }

                val dx = event.getX(0) - event.getX(1)
                val dy = event.getY(0) - event.getY(1)
                distAfterMove = if (event.pointerCount == 2) {
                    sqrt((dx * dx + dy * dy).toDouble())
                } else {
                    0.0
                }

                // Scale grows by the change in finger spread divided by the touched view's width.
                // With a width of 1000, scaleX at 1.0 and a spread going from 200 to 400,
                // scaleTemp is 1.2. The result is clamped to 1..5 and applied evenly to both axes.
                val scaleTemp = (scaleX + (distAfterMove - distBeforeMove) / view.width).toFloat()
                when {
                    scaleTemp < 1.0f -> {
                        scaleX = 1.0f
                        scaleY = 1.0f
                    }
                    scaleTemp > 5.0f -> {
                        scaleX = 5.0f
                        scaleY = 5.0f
                    }
                    else -> {
                        scaleX = scaleTemp
                        scaleY = scaleTemp
                    }
                }
                // Storing the current spread makes the next move measure only the change since
                // this event.
                distBeforeMove = distAfterMove
            }
        }

        MotionEvent.ACTION_CANCEL -> {
            // A cancelled gesture gives interception back to the parent and clears the stored
            // finger points when two pointers were down.
            parent?.requestDisallowInterceptTouchEvent(false)
            if (touchCount == 2) {
                pressedPoint1X = 0f
                pressedPoint1Y = 0f
                pressedPoint2X = 0f
                pressedPoint2Y = 0f
            }
        }

        MotionEvent.ACTION_UP -> {
            // The click fires only when the finger never drifted 10 px from where it was pressed.
            if (isClickAction && clickListener != null) {
                clickListener?.onClick(this)
            }
            if (touchCount == 2) {
                pressedPoint1X = 0f
                pressedPoint1Y = 0f
                pressedPoint2X = 0f
                pressedPoint2Y = 0f
            }
            parent?.requestDisallowInterceptTouchEvent(false)
        }

        MotionEvent.ACTION_POINTER_DOWN -> {
            // When a second finger lands, the parent is told not to intercept, so the pinch is not
            // taken over as a scroll. Both positions and their starting spread are saved as the
            // baseline for ACTION_MOVE.
            if (touchCount == 2) {
                parent?.requestDisallowInterceptTouchEvent(true)
                pressedPoint1X = event.getX(0)
                pressedPoint2X = event.getX(1)
                pressedPoint1Y = event.getY(0)
                pressedPoint2Y = event.getY(1)

                val dx = event.getX(0) - event.getX(1)
                val dy = event.getY(0) - event.getY(1)
                distBeforeMove = if (event.pointerCount == 2) {
                    sqrt((dx * dx + dy * dy).toDouble())
                } else {
                    0.0
                }
            }
        }

        MotionEvent.ACTION_POINTER_UP -> {
            // Lifting one of two fingers gives touch interception back to the parent.
            if (touchCount == 2) {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
    }
    return true
}
