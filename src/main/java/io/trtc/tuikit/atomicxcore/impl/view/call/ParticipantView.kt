/*
 * Draws one call participant as a tile with an avatar, a name, volume and network icons, and a
 * waiting image. A CallViewController holds the participant state, and collectors started while
 * the view is attached feed it from the call store. For the local user they also feed it from the
 * device store. Icon maps and avatars are set from outside as local file paths and decoded
 * straight into the image views.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.io.File

/**
 * One participant's tile in a call: avatar, name, speaking volume and network icons, and a
 * waiting mark while the participant has not answered. The tile follows the call store (and, for
 * the local user, the device store) while attached.
 */
@SuppressLint("ViewConstructor")
class ParticipantView(context: Context, val userId: String) : FrameLayout(context) {
    private val imageAvatar = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    val textUserName = TextView(context).apply { setTextColor(Color.WHITE) }
    private val imageVolume = ImageView(context)
    private val imageNetwork = ImageView(context)
    private val imageWaiting = ImageView(context)

    private var avatars: Map<String, String> = emptyMap()
    private var volumeLevelIcons: Map<VolumeLevel, String> = emptyMap()
    private var networkQualityIcons: Map<NetworkQuality, String> = emptyMap()
    private var waitingAnimationPath: String = ""
    private val controller = CallViewController(this, userId)
    private var job: Job? = null

    init {
        setBackgroundColor(Color.DKGRAY)
        addView(imageAvatar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(imageWaiting, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val bottom = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(textUserName)
            addView(imageVolume)
            addView(imageNetwork)
        }
        addView(bottom, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        // The user id is shown until the first participant info is bound.
        textUserName.text = userId
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val state = CallStore.shared.observerState
        // All collectors are children of one job, so cancelling it in onDetachedFromWindow stops
        // every one of them.
        job = CoroutineScope(Dispatchers.Main).launch {
            launch { state.speakerVolumes.collect(ParticipantIndexCollector(controller)) }
            // Whether this tile is the local user is decided once per attach, from selfInfo's
            // value at that moment.
            if (userId == state.selfInfo.value.id) {
                launch { state.selfInfo.collect(ParticipantInfoCollector(controller)) }
                launch { DeviceStore.shared().deviceState.cameraStatus.collect(CameraStatusCollector(controller)) }
                launch { DeviceStore.shared().deviceState.microphoneStatus.collect(MicStatusCollector(controller)) }
            } else {
                launch {
                    // filterNotNull skips emissions where this user is absent from the list, so
                    // the tile keeps its last state when the user drops out.
                    state.allParticipants
                        .map { list -> list.firstOrNull { it.id == userId } }
                        .filterNotNull()
                        .collect(ParticipantInfoCollector(controller))
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A later re-attach starts a fresh scope and collectors.
        job?.cancel()
        job = null
    }

    /** Shows the participant: remark, else name, else id; waiting mark while not answered. */
    fun bind(info: CallParticipantInfo) {
        // For example, remark "" and name "Ann" shows "Ann". If both are empty, the id is shown.
        textUserName.text = info.remark.ifEmpty { info.name.ifEmpty { info.id } }
        imageWaiting.visibility = if (info.status == CallParticipantStatus.Waiting) VISIBLE else GONE
    }

    fun setVolume(volume: Int) {
        // For example, 30 gives Medium, 0 or any negative value gives Mute, and 75 and above gives
        // Peak. A level with no icon clears the image.
        val level = when {
            volume <= 0 -> VolumeLevel.Mute
            volume < 25 -> VolumeLevel.Low
            volume < 50 -> VolumeLevel.Medium
            volume < 75 -> VolumeLevel.High
            else -> VolumeLevel.Peak
        }
        showImage(imageVolume, volumeLevelIcons[level])
    }

    fun setNetworkQuality(quality: NetworkQuality) = showImage(imageNetwork, networkQualityIcons[quality])

    fun setParticipantsAvatar(avatars: Map<String, String>) {
        this.avatars = avatars
        showImage(imageAvatar, avatars[userId])
    }

    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        // No redraw here: the new icons are used from the next setVolume call on.
        volumeLevelIcons = icons
    }

    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        // Likewise, these icons are used from the next setNetworkQuality call on.
        networkQualityIcons = icons
    }

    fun setWaitingAnimation(path: String) {
        waitingAnimationPath = path
        showImage(imageWaiting, path)
    }

    /** Sizes the tile (weight is used inside a weighted parent). */
    fun updateLayout(width: Int, height: Int, weight: Float) {
        // Existing LinearLayout params are updated in place, weight included. Any other params, or
        // none, are replaced by plain ViewGroup params, which carry no weight.
        layoutParams = (layoutParams as? LinearLayout.LayoutParams)?.apply {
            this.width = width
            this.height = height
            this.weight = weight
        } ?: ViewGroup.LayoutParams(width, height)
    }

    /** Shows a local image file; an empty or missing path clears the image. */
    private fun showImage(view: ImageView, path: String?) {
        val file = path?.takeIf { it.isNotEmpty() }?.let { File(it) }
        if (file == null || !file.exists()) {
            view.setImageDrawable(null)
            return
        }
        // The file is decoded synchronously. If it cannot be decoded, decodeFile returns null and
        // the image is cleared.
        view.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
    }
}
