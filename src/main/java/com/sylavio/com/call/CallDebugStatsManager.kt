/*
 * Keeps process-wide call statistics and video quality state for a debug overlay, fed by one
 * listener on the shared TRTCCloud instance. init registers that listener once, while enable,
 * setShowStats and setCallType decide whether stats count as active. setManualQuality and
 * selectQuality choose a QualityOption and push encoder settings through applyEncoderParams. Each
 * onStatistics callback rebuilds the two text fields that getDisplayText and getDetailText return.
 * reset removes the listener and restores the flags, quality and texts, so init must run again
 * before the listener is re-added.
 */
package com.sylavio.com.call

import android.content.Context
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CallDebugStatsManager {
    /**
     * Set by init to the application context. applyEncoderParams reads it once stats are enabled
     * for a Tencent call type, so setManualQuality or selectQuality before init throws on this
     * lateinit read.
     */
    private lateinit var appContext: Context
    /**
     * The volatile fields make each read see the latest write from any thread, including the texts
     * written inside onStatistics.
     */
    @Volatile
    private var statsEnabled = false
    @Volatile
    private var showStats = false
    @Volatile
    private var manualQuality = false
    @Volatile
    private var qualityKey = "auto"
    @Volatile
    private var summaryText: String = "暂无通话统计"
    @Volatile
    private var detailText: String = "等待通话数据"
    @Volatile
    private var callType: String? = null
    /**
     * Not volatile; it is true from init until reset, and refresh and reset both check it before
     * touching the listener.
     */
    private var listenerRegistered = false
    /**
     * Shared formatter used only by buildDetails; it formats in the device's default time zone.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.CHINA)

    /**
     * Only onStatistics is overridden, and this single instance is what gets removed and re-added.
     */
    private val statsListener = object : TRTCCloudListener() {
        override fun onStatistics(statistics: TRTCStatistics?) {
            // The full statistics feed the display text, the short summary feeds getDetailText()
            summaryText = buildDetails(statistics)
            detailText = buildSummary(statistics)
        }
    }

    /**
     * Replaces the stored context on every call, but registers only on the first call after
     * startup or reset. The flag is set before registering.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        if (listenerRegistered) {
            return
        }
        listenerRegistered = true
        registerListener()
    }

    fun setShowStats(show: Boolean) {
        showStats = show
    }

    fun setManualQuality(manual: Boolean) {
        manualQuality = manual
        // Turning manual mode on from auto starts at 720p, and turning it on with a key already
        // chosen keeps that key. Turning it off always returns to auto.
        if (manual && qualityKey == "auto") {
            qualityKey = QualityOption.P720.key
        } else if (!manual) {
            qualityKey = "auto"
        }
        applyEncoderParams()
    }

    fun selectQuality(key: String): String {
        // Unknown keys fall back to AUTO, which also clears manual mode. selectQuality("4k")
        // leaves key "auto", manualQuality false and returns the AUTO label, while "1080p" sets
        // manual mode and returns "1080P".
        val option = QualityOption.values().find { it.key == key } ?: QualityOption.AUTO
        qualityKey = option.key
        manualQuality = option != QualityOption.AUTO
        applyEncoderParams()
        return option.label
    }

    fun getQualityKey(): String = qualityKey

    fun getQualityLabel(): String {
        val key = getQualityKey()
        return QualityOption.values().find { it.key == key }?.label ?: QualityOption.AUTO.label
    }

    fun describeOptions(): String {
        // Emits key,label pairs joined by "|", for example "360p,360P|540p,540P" for two options.
        return QualityOption.values().joinToString(separator = "|") { option -> "${option.key},${option.label}" }
    }

    fun isStatsActive(): Boolean {
        // All three must hold: enable was called, showing is on, and the call type is tencent_call
        // or tencent_trtc.
        return statsEnabled && showStats && isTencentCallType()
    }

    fun getDisplayText(): String {
        val quality = getQualityLabel()
        // The first line is the current quality label, and the rest is the buildDetails text from
        // the last callback.
        return "画质模式：$quality\n${summaryText}"
    }

    fun getDetailText(): String = detailText

    fun refresh(force: Boolean) {
        if (!statsEnabled) {
            return
        }
        // Only tencent_trtc passes here, even though isStatsActive also accepts tencent_call.
        if (!isTrtcType()) {
            return
        }
        // Re-adds the listener only if init registered it and no reset followed, so refresh never
        // registers on its own. force also reapplies the encoder settings.
        if (listenerRegistered) {
            registerListener()
            if (force) {
                applyEncoderParams()
            }
        }
    }

    fun isEnabled(): Boolean = statsEnabled

    fun isShowStats(): Boolean = showStats

    fun isManualQuality(): Boolean = manualQuality

    fun setCallType(type: String?) {
        // Setting the same type keeps the current texts. A different type clears them to
        // placeholders, so stats from the earlier call type are not shown.
        if (callType == type) {
            return
        }
        callType = type
        summaryText = "暂无通话统计"
        detailText = "等待通话数据"
    }

    fun enable() {
        // Only sets the flag; registering the listener is left to init.
        statsEnabled = true
    }

    fun reset() {
        // A registered listener implies init has already set appContext.
        if (listenerRegistered) {
            TRTCCloud.sharedInstance(appContext).removeListener(statsListener)
            listenerRegistered = false
        }
        statsEnabled = false
        showStats = false
        manualQuality = false
        qualityKey = "auto"
        callType = null
        summaryText = "暂无通话统计"
        detailText = "等待通话数据"
    }

    private fun registerListener() {
        val trtc = TRTCCloud.sharedInstance(appContext)
        // Removing before adding keeps this listener registered at most once, however often
        // refresh calls this.
        trtc.removeListener(statsListener)
        trtc.addListener(statsListener)
    }

    fun applyEncoderParams() {
        // Skips when stats are disabled or the call type is neither Tencent type. In manual mode,
        // a key that matches no option, and AUTO itself, both take the automatic path.
        if (!statsEnabled) {
            return
        }
        if (!isTencentCallType()) {
            return
        }
        if (!manualQuality) {
            applyAutoEncoderParam()
            return
        }
        val key = getQualityKey()
        val option = QualityOption.values().find { it.key == key } ?: QualityOption.AUTO
        if (option == QualityOption.AUTO) {
            applyAutoEncoderParam()
            return
        }
        // A manual choice fixes resolution mode 0, the option's fps and bitrates, and turns
        // resolution adjustment off. For example, 540p sends 15 fps, bitrate 1200 and minimum 700.
        val encoderParam = TRTCCloudDef.TRTCVideoEncParam().apply {
            videoResolution = option.resolution
            videoResolutionMode = 0
            videoFps = option.fps
            videoBitrate = option.bitrate
            minVideoBitrate = option.minBitrate
            enableAdjustRes = false
        }
        TRTCCloud.sharedInstance(appContext).setVideoEncoderParam(encoderParam)
    }

    private fun applyAutoEncoderParam() {
        val encoderParam = TRTCCloudDef.TRTCVideoEncParam()
        // tencent_trtc gets 110, mode 1, 15 fps and 900 bitrate, with the minimum left at the
        // object's default. tencent_call gets 114, mode 0, 20 fps and 3500 with a 400 floor. Both
        // allow resolution adjustment.
        if (isTrtcType()) {
            encoderParam.videoResolution = 110
            encoderParam.videoResolutionMode = 1
            encoderParam.videoFps = 15
            encoderParam.videoBitrate = 900
        } else {
            encoderParam.videoResolution = 114
            encoderParam.videoResolutionMode = 0
            encoderParam.videoFps = 20
            encoderParam.videoBitrate = 3500
            encoderParam.minVideoBitrate = 400
        }
        encoderParam.enableAdjustRes = true
        TRTCCloud.sharedInstance(appContext).setVideoEncoderParam(encoderParam)
    }

    /**
     * Reads only the first local stream. The resolution line needs both width and height above
     * zero, and a missing local stream reports bitrate 0. For example, 1280x720 at 20 fps, 1500
     * kbps, rtt 45 and losses 1 and 3 give four lines ending "RTT：45ms" and "上行 1% / 下行 3%".
     */
    private fun buildSummary(statistics: TRTCStatistics?): String {
        if (statistics == null) {
            return "等待通话数据"
        }
        val localStats = statistics.localArray?.firstOrNull()
        val resolutionText = if (localStats != null && localStats.width > 0 && localStats.height > 0) {
            "实际画质：${localStats.width}x${localStats.height}  ${localStats.frameRate}fps"
        } else {
            "实际画质：等待视频数据"
        }
        val bitrate = localStats?.videoBitrate ?: 0
        return buildString {
            append(resolutionText)
            append('\n')
            append("发送码率：")
            append(bitrate)
            append("kbps")
            append('\n')
            append("RTT：")
            append(statistics.rtt)
            append("ms")
            append('\n')
            append("丢包：上行 ")
            append(statistics.upLoss)
            append("% / 下行 ")
            append(statistics.downLoss)
            append('%')
        }
    }

    /**
     * Lists the update time, RTT and losses, CPU, then the first local and first remote stream.
     * Each stream falls back to a placeholder line when absent, and a null remote userId prints as
     * empty.
     */
    private fun buildDetails(statistics: TRTCStatistics?): String {
        if (statistics == null) {
            return "暂无通话统计"
        }
        val builder = StringBuilder()
        builder.append("更新时间：")
            .append(timeFormat.format(Date()))
            .append('\n')
        builder.append("延迟：").append(statistics.rtt).append("ms")
            .append("  上行丢包：").append(statistics.upLoss).append('%')
            .append("  下行丢包：").append(statistics.downLoss).append('%')
            .append('\n')
        builder.append("CPU：App ").append(statistics.appCpu).append('%')
            .append(" / 系统 ").append(statistics.systemCpu).append('%')
            .append('\n')

        val localStats = statistics.localArray?.firstOrNull()
        if (localStats != null) {
            builder.append('\n')
            builder.append("本地画质：").append(localStats.width).append('x').append(localStats.height)
                .append("  ").append(localStats.frameRate).append("fps")
                .append("  视频 ").append(localStats.videoBitrate).append("kbps")
                .append("  音频 ").append(localStats.audioBitrate).append("kbps")
        } else {
            builder.append('\n').append("本地画质：暂无")
        }

        val remoteStats = statistics.remoteArray?.firstOrNull()
        if (remoteStats != null) {
            builder.append('\n')
            builder.append("远端：").append(remoteStats.userId.orEmpty())
                .append('\n')
            builder.append("远端画质：").append(remoteStats.width).append('x').append(remoteStats.height)
                .append("  ").append(remoteStats.frameRate).append("fps")
                .append("  视频 ").append(remoteStats.videoBitrate).append("kbps")
                .append('\n')
            builder.append("远端延迟：").append(remoteStats.point2PointDelay).append("ms")
                .append("  抖动缓冲：").append(remoteStats.jitterBufferDelay).append("ms")
                .append("  远端上行丢包：").append(remoteStats.remoteNetworkUplinkLoss).append('%')
                .append("  远端 RTT：").append(remoteStats.remoteNetworkRTT).append("ms")
        } else {
            builder.append('\n').append("远端画质：暂无")
        }
        return builder.toString()
    }

    /**
     * Accepts tencent_call or tencent_trtc. isTrtcType accepts only tencent_trtc, which gates
     * refresh and picks the automatic parameter set.
     */
    private fun isTencentCallType(): Boolean {
        return callType == "tencent_call" || isTrtcType()
    }

    private fun isTrtcType(): Boolean {
        return callType == "tencent_trtc"
    }

    /**
     * resolution is passed unchanged to videoResolution, and bitrate and minBitrate become
     * videoBitrate and minVideoBitrate.
     */
    private enum class QualityOption(
        val key: String,
        val label: String,
        val resolution: Int,
        val fps: Int,
        val bitrate: Int,
        val minBitrate: Int
    ) {
        AUTO("auto", "自动", 112, 20, 2000, 1000),
        P360("360p", "360P", 108, 15, 800, 400),
        P540("540p", "540P", 110, 15, 1200, 700),
        P720("720p", "720P", 112, 20, 2000, 1200),
        P1080("1080p", "1080P", 114, 20, 3500, 2000)
    }
}
