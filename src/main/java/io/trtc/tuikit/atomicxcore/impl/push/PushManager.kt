package io.trtc.tuikit.atomicxcore.impl.push

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.push.channel.PushChannelManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * Push Manager (Singleton)
 *
 * Unified management of multi-vendor push channel registration (Huawei / Xiaomi / OPPO / VIVO / HONOR / Meizu / FCM).
 * Internally decides which channel to use based on the configuration set by the APP.
 */
class PushManager {

    /**
     * LoginStatusCollector reads context and pendingConfig and clears pendingConfig.
     */
    var context: Context? = null
    private var channelManager: PushChannelManager? = null
    /**
     * This count is reset to 0 by a new vendor token and by a successful upload.
     */
    var retryCount = 0
    var pendingConfig: PushConfig? = null
    internal var job: Job? = null
    val logger: TuikitLogger
    internal val scope: CoroutineScope

    init {
        logger = LogFactory.createLogger("PushManager", "file", "AtomicXCore-Common", "PushManager")
        // With a SupervisorJob, one failed child coroutine does not cancel the scope or the other
        // children.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    /** Request token, dispatch to Manufacturer Channel or FCM according to config. */
    fun requestToken(context: Context, config: PushConfig) {
        logger.sendLog(LEVEL_INFO, "[PushManager] requestToken: begin")
        // The metric is reported on every call, including calls that later abort.
        DataReport.reportAtomicMetrics(AtomicMetrics.OFFLINE_PUSH);
        // Lazy initialize ChannelManager (context must be available)
        if (channelManager == null) {
            // Built once, with the context of the first call. Contexts passed in later calls are
            // not used for it.
            channelManager = PushChannelManager(context).also {
                logger.sendLog(LEVEL_INFO, "[PushManager] ChannelManager initialized")
            }
        }

        val mgr = channelManager ?: run {
            logger.sendLog(LEVEL_ERROR, "[PushManager] requestToken: channelManager is null, abort")
            return
        }

        val callback = TokenRequestCallback(this)
        mgr.requestToken(config, callback)
    }

    companion object {
        /** Lazily created singleton instance */
        private val managerLazy: Lazy<PushManager> = lazy { PushManager() }

        val instance: PushManager
            @JvmStatic get() = managerLazy.value

        /** Log levels */
        internal const val LEVEL_INFO = 0
        internal const val LEVEL_WARNING = 1
        internal const val LEVEL_ERROR = 2

        /** Max retry count for syncTokenToIM */
        internal const val MAX_RETRY_COUNT = 3
        /** Retry delay (milliseconds) */
        internal const val RETRY_DELAY_MS = 1000L
    }
}
