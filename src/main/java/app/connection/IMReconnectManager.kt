/*
 * Coordinates automatic reconnection of the IM connection on Android, driven by network callbacks,
 * connection status changes, message acknowledgement timeouts and re-enabling. Network callbacks
 * cache the latest network data and post to the main-thread handler, so signature comparison,
 * scheduling and timer state are handled on one thread. Triggers funnel through scheduleReconnect,
 * which throttles and debounces into a single queued reconnectTask. requestReconnect then hands
 * one attempt at a time to a background executor. register must run first so that connectivity
 * data and connection status are available; until setEnabled(true) and account data are present,
 * every trigger is ignored.
 */
package app.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.sylavio.com.ServerConfigManager
import com.chat.base.config.AccountConfig
import com.chat.base.utils.Logger
import com.chat.uikit.ChatUiKit
import com.chat.uikit.IMConnectionStatusCenter
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.WKIMApplication
import com.xinbida.wukongim.message.WKConnection
import diagnostic.DiagnosticReporter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object IMReconnectManager {
    /**
     * Every delayed task is posted here, so the scheduling fields below are read and written on
     * the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set only while an attempt is queued or running on the executor, so overlapping requests are
     * dropped rather than queued.
     */
    private val reconnecting = AtomicBoolean(false)
    /**
     * A single daemon worker runs forced reconnects one after another and does not keep the
     * process alive.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "chaoxun-connection-recovery").apply {
            isDaemon = true
        }
    }
    /**
     * The last network description seen; a reconnect is scheduled only when a new one differs from
     * it.
     */
    private var lastSignature: String = ""
    /**
     * Zero until the first attempt, so the first scheduled reconnect waits only the short 2-second
     * delay.
     */
    private var lastAttemptAt: Long = 0
    private var pendingReason: String = ""
    private var lastStatus: Int = 0

    /**
     * Checked outside the lock for a fast path, then re-checked inside it, so the callback and
     * listener are added at most once.
     */
    @Volatile
    private var registered = false

    @Volatile
    private var connectionEnabled = false

    /**
     * The fields below are written by the network callback on the system's callback thread and
     * serve as fallbacks when live queries return nothing.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var currentNetwork: Network? = null
    private var lastCapabilities: NetworkCapabilities? = null
    private var lastLinkProperties: LinkProperties? = null
    private val reconnectTask = Runnable { runReconnect() }
    private val watchdogTask = Runnable { checkConnecting() }
    private val foregroundTask = Runnable { checkForeground() }

    fun register(context: Context) {
        if (registered) {
            return
        }
        synchronized(this) {
            if (registered) {
                return
            }
            // With no connectivity service, registration is abandoned without setting registered,
            // so a later call can try again.
            val service = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            connectivityManager = service
            val callback = NetworkCallbackListener()
            try {
                service.registerDefaultNetworkCallback(callback)
                networkCallback = callback
                registered = true
                // The baseline is taken once registration succeeds, so only a later, different
                // network description can trigger a reconnect.
                lastSignature = networkSignature()
                notifyNetworkState()
                registerConnectionListener()
                // Publishes the cached status right away, which is 0 until the connection listener
                // reports something.
                IMConnectionStatusCenter.getInstance().setConnectStatus(lastStatus)
                Logger.info(
                    "IMReconnectManager",
                    "network callback registered",
                )
            } catch (error: Exception) {
                Logger.error(
                    "IMReconnectManager",
                    "register network callback failed",
                    error,
                )
            }
        }
    }

    fun setEnabled(enabled: Boolean) {
        connectionEnabled = enabled
        // Disabling cancels all three timers and the queued reason, so nothing fires while the
        // connection is turned off.
        if (!enabled) {
            handler.removeCallbacks(reconnectTask)
            handler.removeCallbacks(foregroundTask)
            handler.removeCallbacks(watchdogTask)
            pendingReason = ""
        } else {
            notifyNetworkState()
            IMConnectionStatusCenter.getInstance().setConnectStatus(lastStatus)
            handler.removeCallbacks(foregroundTask)
            // Restarts the 1.5-second foreground check instead of adding a second one, so repeated
            // enabling yields a single check.
            handler.postDelayed(foregroundTask, 1500)
        }
    }

    fun scheduleAckTimeoutCheck() {
        // The check is posted to the handler so it reads status and timers on the same thread as
        // the other triggers.
        handler.post { onAckTimeout() }
    }

    private class NetworkCallbackListener : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            currentNetwork = network
            postNetworkChange(
                "available",
            )
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities,
        ) {
            currentNetwork = network
            lastCapabilities = networkCapabilities
            postNetworkChange(
                "capabilities_changed",
            )
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            currentNetwork = network
            lastLinkProperties = linkProperties
            postNetworkChange(
                "link_properties_changed",
            )
        }

        override fun onLost(network: Network) {
            // A loss of some other network keeps the cached data of the current one.
            if (network == currentNetwork) {
                currentNetwork = null
                lastCapabilities = null
                lastLinkProperties = null
            }
            postNetworkChange("lost")
        }
    }

    private fun postNetworkChange(reason: String) {
        handler.post { onNetworkChange(reason) }
    }

    private fun onNetworkChange(reason: String) {
        notifyNetworkState()
        val signature = networkSignature()
        if (signature == lastSignature) {
            return
        }
        Logger.info(
            "IMReconnectManager",
            "network changed reason=$reason signature=$signature",
        )
        lastSignature = signature
        // The new signature is stored even when reconnecting is not allowed, so the same network
        // does not trigger again once it becomes allowed.
        if (!isReconnectAllowed() || !connectionEnabled || !hasInternet()) {
            return
        }
        scheduleReconnect(reason)
    }

    private fun onAckTimeout() {
        if (!connectionEnabled || !isReconnectAllowed() || !hasInternet()) {
            return
        }
        scheduleReconnect("message_ack_timeout")
    }

    private fun onConnectionStatus(status: Int, reason: String?) {
        lastStatus = status
        IMConnectionStatusCenter.getInstance().setConnectStatus(status)
        Logger.info("IMReconnectManager", "connection status=$status reason=$reason")
        // Connected again (network and account back): reports that failed meanwhile are retried.
        if (status == 1) DiagnosticReporter.clearInFlight()
        handler.removeCallbacks(watchdogTask)
        if (status != 4 && status != 0) {
            return
        }
        // If neither a new status nor an attempt cancels it within 5 seconds, checkConnecting
        // schedules a reconnect.
        handler.postDelayed(watchdogTask, 5000)
    }

    private fun scheduleReconnect(reason: String) {
        // Keep attempts at least 12 seconds apart; otherwise retry after a short pause.
        val elapsed = System.currentTimeMillis() - lastAttemptAt
        // Example: with the last attempt 4,000 ms ago the delay is 8,000 ms; at 10,000 ms or more
        // it is 2,000 ms, so the attempt lands at least 12 seconds after the previous one.
        val delay = if (elapsed < 10000L) 12000L - elapsed else 2000L
        pendingReason = reason
        // A newer trigger replaces the queued one and its reason, which debounces bursts of
        // network events.
        handler.removeCallbacks(reconnectTask)
        Logger.info("IMReconnectManager", "schedule reconnect reason=$reason delay=$delay")
        handler.postDelayed(reconnectTask, delay)
    }

    private fun runReconnect() {
        // The fallback reason applies when the pending reason was cleared, for example by
        // disabling, before the task ran.
        val reason = pendingReason.ifBlank { "network_changed" }
        pendingReason = ""
        requestReconnect(reason)
    }

    private fun checkForeground() {
        if (!connectionEnabled || !isReconnectAllowed() || !hasInternet()) {
            return
        }
        // Statuses 1, 3 and 6 need no reconnect.
        if (lastStatus != 1 && lastStatus != 3 && lastStatus != 6) {
            scheduleReconnect("foreground_check")
        }
    }

    private fun checkConnecting() {
        if (!connectionEnabled || !isReconnectAllowed() || !hasInternet()) {
            return
        }
        // Still stuck in status 4 or 0 after the watchdog delay.
        if (lastStatus == 4 || lastStatus == 0) {
            scheduleReconnect("connecting_watchdog")
        }
    }

    private fun requestReconnect(reason: String) {
        if (!isReconnectAllowed() || !connectionEnabled || !hasInternet()) {
            return
        }
        // If an attempt is still in progress, this request is discarded and not retried later.
        if (!reconnecting.compareAndSet(false, true)) {
            return
        }
        // The credentials are captured at request time so that the worker can detect an account
        // switch before connecting.
        val uid = AccountConfig.getInstance().uid
        val token = AccountConfig.getInstance().token
        // The throttle window in scheduleReconnect counts from here, the moment an attempt is
        // actually dispatched.
        lastAttemptAt = System.currentTimeMillis()
        handler.removeCallbacks(watchdogTask)
        executor.execute { forceReconnect(uid, token, reason) }
    }

    private fun forceReconnect(uid: String, token: String, reason: String) {
        try {
            // The conditions are checked again because state may have changed while the task
            // waited in the executor queue.
            if (!connectionEnabled || !isReconnectAllowed() || !hasInternet()) {
                return
            }
            // Skip if the account changed since the attempt was requested.
            if (uid != AccountConfig.getInstance().uid || token != AccountConfig.getInstance().token) {
                return
            }
            if (!ChatUiKit.getInstance().isDatabaseAvailable) {
                Logger.warn("IMReconnectManager", "skip reconnect because IM database is unavailable reason=$reason")
                return
            }
            Logger.info("IMReconnectManager", "force reconnect reason=$reason")
            // Depending on the SDK's isCanConnect flag, either the existing connection is
            // reconnected or a new connection is started.
            if (WKIMApplication.getInstance().isCanConnect) {
                WKConnection.getInstance().reconnection()
            } else {
                WKIM.getInstance().connectionManager.connection()
            }
        } catch (error: Exception) {
            Logger.error("IMReconnectManager", "force reconnect failed", error)
        } finally {
            // The flag is cleared on every path, including early returns and exceptions, so later
            // requests can proceed.
            reconnecting.set(false)
        }
    }

    private fun networkSignature(): String {
        val manager = connectivityManager
        // Live ConnectivityManager data is preferred, and cached callback values are used when a
        // query returns null.
        val network = manager?.activeNetwork ?: currentNetwork
        val capabilities = network?.let { manager?.getNetworkCapabilities(it) }
            ?: lastCapabilities
        val linkProperties = network?.let { manager?.getLinkProperties(it) }
            ?: lastLinkProperties
        // Produces one line such as
        // network=N|transports=wifi|validated=true|vpn=false|iface=wlan0|dns=a,b, so any change in
        // transport, validation, VPN, interface or DNS servers counts as a network change.
        return buildString {
            append("network=")
            append(network?.toString().orEmpty())
            append("|transports=")
            append(transportNames(capabilities))
            append("|validated=")
            append(capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true)
            append("|vpn=")
            append(capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true)
            append("|iface=")
            append(linkProperties?.interfaceName.orEmpty())
            append("|dns=")
            append(linkProperties?.dnsServers.orEmpty().joinToString(",") { it.hostAddress.orEmpty() })
        }
    }

    /**
     * Names appear in a fixed order, and transports not listed here are left out, so the signature
     * stays stable for the same network.
     */
    private fun transportNames(capabilities: NetworkCapabilities?): String {
        if (capabilities == null) {
            return ""
        }
        val names = ArrayList<String>()
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            names.add("wifi")
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            names.add("cellular")
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            names.add("ethernet")
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            names.add("vpn")
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            names.add("bluetooth")
        }
        return names.joinToString(",")
    }

    /**
     * Only the internet capability is required, so a network that has not yet been validated still
     * allows reconnecting.
     */
    private fun hasInternet(): Boolean {
        val manager = connectivityManager
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
            ?: lastCapabilities
            ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Publishes both flags as false when neither live nor cached capabilities exist.
     */
    private fun notifyNetworkState() {
        val manager = connectivityManager
        val network = manager?.activeNetwork
        val capabilities = if (manager != null && network != null) {
            manager.getNetworkCapabilities(network)
        } else {
            null
        } ?: lastCapabilities
        IMConnectionStatusCenter.getInstance().setNetworkState(
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true,
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true,
        )
    }

    private fun registerConnectionListener() {
        // The listener is added under a fixed key and only from register, which runs its body
        // once.
        WKIM.getInstance().connectionManager.addOnConnectionStatusListener(
            "app_im_reconnect_manager",
        ) { status, reason -> onConnectionStatus(status, reason) }
    }

    /**
     * All four values must be present: an HTTP base URL, a server address, a token and a uid.
     */
    private fun isReconnectAllowed(): Boolean {
        return ServerConfigManager.hasHttpBaseUrl() &&
            !TextUtils.isEmpty(AccountConfig.getInstance().serverAddress) &&
            !TextUtils.isEmpty(AccountConfig.getInstance().token) &&
            !TextUtils.isEmpty(AccountConfig.getInstance().uid)
    }
}
