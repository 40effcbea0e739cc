/*
 * Resolves per-enterprise server and TURN settings. downloadConfigFile fetches a text over OkHttp,
 * and parseConfigText turns it into a ConfigTable, either from a JSON object keyed by enterprise
 * code or from a single colon-separated block. A body that parses is cached raw in shared
 * preferences. checkEnterpriseCode and fetchCanSkipOptions both start a download and fall back to
 * loadConfigTable when it yields no table. applyConfig persists a chosen Config and points
 * ApiConfig at its normalized address. Callbacks run on OkHttp's background thread, not the
 * caller's.
 */
package com.sylavio.com

import com.chat.base.config.ApiConfig
import com.chat.base.config.WKSharedPreferencesUtil
import app.connection.ServerAddressNormalizer
import java.io.IOException
import java.util.concurrent.TimeUnit
import network.NetworkInterceptor
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object ServerConfigManager {

    private const val KEY_SERVER_IP = "api_base_url"
    private const val KEY_TURN_ADDRESS = "turn_address"
    private const val KEY_TURN_USERNAME = "turn_username"
    private const val KEY_TURN_CREDENTIAL = "turn_credential"
    private const val KEY_CONFIG_RAW = "enterprise_config_raw"
    private const val CONFIG_URL = "https://config-host.example/api.txt"

    // 华为渠道标识
    private const val CHANNEL_HUAWEI = "huawei"

    /**
     * Built on first use and shared by every download. It has 10-second connect and read limits,
     * retries on connection failure, and passes each request through NetworkInterceptor.
     */
    private val httpClientLazy: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(NetworkInterceptor())
            .build()
    }

    data class Config(
        val serverIp: String,
        val turnAddress: String,
        val turnUsername: String,
        val turnCredential: String
    ) {
        /**
         * True only when all three TURN fields contain non-whitespace text; the server address is
         * not checked here.
         */
        fun hasRequiredFields(): Boolean {
            return turnAddress.isNotBlank() &&
                turnUsername.isNotBlank() &&
                turnCredential.isNotBlank()
        }

        /**
         * Valid means ServerAddressNormalizer.normalize accepts serverIp without throwing. Its
         * result is discarded, and any Throwable counts as invalid.
         */
        fun isServerIpValid(): Boolean {
            return try {
                ServerAddressNormalizer.normalize(serverIp)
                true
            } catch (_: Throwable) {
                false
            }
        }
    }

    data class ConfigTable(
        val configs: Map<String, Config>,
        val canSkipEnterpriseCode: Boolean
    ) {
        /**
         * Trims the code first, so " 123 " finds the entry stored as "123". Parsed keys are
         * trimmed too. Unknown codes give null.
         */
        fun getConfig(enterpriseCode: String): Config? {
            return configs[enterpriseCode.trim()]
        }
    }

    data class EnterpriseCodeOptions(
        val canSkipEnterpriseCode: Boolean
    )

    fun saveConfig(sp: WKSharedPreferencesUtil, config: Config) {
        sp.putString(KEY_SERVER_IP, config.serverIp)
        sp.putString(KEY_TURN_ADDRESS, config.turnAddress)
        sp.putString(KEY_TURN_USERNAME, config.turnUsername)
        sp.putString(KEY_TURN_CREDENTIAL, config.turnCredential)
    }

    fun applyConfig(config: Config, sp: WKSharedPreferencesUtil = WKSharedPreferencesUtil.getInstance()) {
        saveConfig(sp, config)
        // Normalization runs after the fields are saved, so if it throws, preferences already hold
        // the new values while the base URL is unchanged.
        ApiConfig.setBaseUrl(ServerAddressNormalizer.normalize(config.serverIp))
    }

    /**
     * Blanks only the four field keys. The raw text under KEY_CONFIG_RAW stays, so loadConfigTable
     * can still return the cached table.
     */
    fun clearConfig(sp: WKSharedPreferencesUtil = WKSharedPreferencesUtil.getInstance()) {
        sp.putString(KEY_SERVER_IP, "")
        sp.putString(KEY_TURN_ADDRESS, "")
        sp.putString(KEY_TURN_USERNAME, "")
        sp.putString(KEY_TURN_CREDENTIAL, "")
    }

    /**
     * Trimmed text starting with "{" is parsed as JSON. Anything else is read as one
     * colon-separated block and wrapped as the only entry under "888888", with skipping
     * disallowed. Blank text or a failed parse gives null.
     */
    fun parseConfigText(text: String): ConfigTable? {
        if (text.isBlank()) return null
        val trimmed = text.trim()
        return if (trimmed.startsWith("{")) {
            parseConfigJson(trimmed)
        } else {
            parseSingleConfig(trimmed)?.let { single -> ConfigTable(mapOf("888888" to single), false) }
        }
    }

    /**
     * The cached raw download wins. Only when it is missing or unparsable is a one-entry table
     * rebuilt from the individually saved fields.
     */
    fun loadConfigTable(sp: WKSharedPreferencesUtil): ConfigTable? {
        val json = sp.getString(KEY_CONFIG_RAW) ?: ""
        parseConfigText(json)?.let { return it }

        val legacy = loadConfig(sp)
        return legacy?.let { ConfigTable(mapOf("888888" to it), false) }
    }

    fun checkEnterpriseCode(
        code: String,
        callback: (Config?, String?) -> Unit
    ) {
        val key = code.trim()
        if (key.isBlank()) {
            callback(null, "请输入企业码")
            return
        }

        // A fresh download is always attempted first. The download error reaches the caller only
        // when neither the download nor the cache yields a table.
        downloadConfigFile { table, err ->
            val effectiveTable = table ?: loadConfigTable(WKSharedPreferencesUtil.getInstance())
            if (effectiveTable == null) {
                callback(null, err ?: "配置获取失败")
            } else {
                val found = effectiveTable.getConfig(key)
                if (found == null) {
                    // Also reached when the table came from cache, so a stale cache can report a
                    // valid code as missing.
                    callback(null, "企业码不存在")
                } else {
                    callback(found, null)
                }
            }
        }
    }

    /**
     * 仅在华为渠道下，查询是否允许跳过企业码验证。
     * 其余渠道回调 canSkipEnterpriseCode=false；网络失败时用本地缓存兜底。
     */
    fun fetchCanSkipOptions(callback: (EnterpriseCodeOptions) -> Unit) {
        downloadConfigFile { table, _ ->
            val effectiveTable = table ?: loadConfigTable(WKSharedPreferencesUtil.getInstance())
            // A null table, meaning neither download nor cache produced one, also gives false.
            val canSkip = when {
                !isHuaweiChannel() -> false
                else -> effectiveTable?.canSkipEnterpriseCode == true
            }
            callback(EnterpriseCodeOptions(canSkipEnterpriseCode = canSkip))
        }
    }

    private fun isHuaweiChannel(): Boolean {
        // 当前构建渠道
        return "common".equals(CHANNEL_HUAWEI, ignoreCase = true)
    }

    fun loadConfig(sp: WKSharedPreferencesUtil): Config? {
        val serverIp = sp.getString(KEY_SERVER_IP) ?: ""
        val turnAddress = sp.getString(KEY_TURN_ADDRESS) ?: ""
        val turnUsername = sp.getString(KEY_TURN_USERNAME) ?: ""
        val turnCredential = sp.getString(KEY_TURN_CREDENTIAL) ?: ""
        val config = Config(serverIp, turnAddress, turnUsername, turnCredential)
        // Requires only a normalizable server address. Blank TURN fields still produce a Config,
        // since hasRequiredFields is not consulted.
        return if (config.isServerIpValid()) config else null
    }

    fun hasHttpBaseUrl(): Boolean {
        val apiBase = ApiConfig.baseUrl
        return apiBase.startsWith("http://", ignoreCase = true) ||
            apiBase.startsWith("https://", ignoreCase = true)
    }

    fun downloadConfigFile(callback: (ConfigTable?, String?) -> Unit) {
        // The setting app.config.url points the download elsewhere, e.g. at a server on this machine.
        val request = Request.Builder().url(System.getProperty("app.config.url") ?: CONFIG_URL).get().build()
        httpClientLazy.newCall(request).enqueue(
            object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback(null, e.message ?: "配置下载失败")
                }

                // response.use closes the response on every path, including the early returns.
                override fun onResponse(call: Call, response: okhttp3.Response) {
                    response.use {
                        if (!response.isSuccessful) {
                            callback(null, "HTTP ${response.code}")
                            return
                        }
                        val body = response.body?.string() ?: ""
                        val table = parseConfigText(body)
                        if (table == null) {
                            callback(null, "配置为空或字段缺失")
                            return
                        }
                        // Cached only after parsing succeeds, so an empty or malformed download
                        // never replaces the stored text.
                        WKSharedPreferencesUtil.getInstance().putString(KEY_CONFIG_RAW, body)
                        callback(table, null)
                    }
                }
            }
        )
    }

    /**
     * Every top-level key whose value is an object is read as an enterprise code. Other values,
     * including the boolean flag, are skipped. Entries whose SERVER_IP fails to normalize are
     * dropped, and any JSON error gives null.
     */
    private fun parseConfigJson(text: String): ConfigTable? {
        return try {
            val root = JSONObject(text)
            val configs = mutableMapOf<String, Config>()
            val canSkipEnterpriseCode = root.optBoolean("HUAWEI_REVIEW_CAN_SKIP_ENTERPRISE_CODE", false)
            val keys = root.keys()
            while (keys.hasNext()) {
                val code = keys.next().trim()
                if (code.isBlank()) continue
                val item = root.optJSONObject(code) ?: continue
                val config = Config(
                    serverIp = item.optString("SERVER_IP").trim(),
                    turnAddress = item.optString("TURN_ADDRESS", item.optString("url")).trim(),
                    turnUsername = item.optString("TURN_USERNAME").trim(),
                    turnCredential = item.optString("TURN_CREDENTIAL").trim()
                )
                if (config.isServerIpValid()) {
                    configs[code] = config
                }
            }
            // An object holding only the flag and no valid entry gives null, so the flag alone
            // never produces a table.
            if (configs.isEmpty()) null else ConfigTable(configs, canSkipEnterpriseCode)
        } catch (_: Throwable) {
            null
        }
    }

    private fun parseSingleConfig(text: String): Config? {
        val values = mutableMapOf<String, String>()
        text.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() && it.contains(":") }
            .forEach { line ->
                val idx = line.indexOf(":")
                val key = line.take(idx).trim()
                val value = line.substring(idx + 1).trim()
                values[key] = value
            }

        val config = Config(
            serverIp = values["SERVER_IP"].orEmpty(),
            turnAddress = values["TURN_ADDRESS"].orEmpty().ifBlank { values["url"].orEmpty() },
            turnUsername = values["TURN_USERNAME"].orEmpty(),
            turnCredential = values["TURN_CREDENTIAL"].orEmpty()
        )
        return if (config.isServerIpValid()) config else null
    }
}
