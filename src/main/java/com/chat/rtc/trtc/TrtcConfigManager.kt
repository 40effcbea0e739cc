/*
 * Stores RTC settings in shared preferences and reads them back, with the defaults enabled 1 and
 * provider "coturn". save writes a config plus a timestamp, getCached builds a fresh RtcConfig
 * from the stored values, and clear resets every key to its default.
 */
package com.chat.rtc.trtc

import android.text.TextUtils
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.rtc.entity.RtcConfig

object TrtcConfigManager {
    /**
     * These keys are shared by save, clear and getCached, so renaming one leaves values stored
     * under the old name unread.
     */
    private const val KEY_ENABLED = "rtc_enabled"
    private const val KEY_PROVIDER = "rtc_provider"
    private const val KEY_SDK_APP_ID = "rtc_sdk_app_id"
    private const val KEY_UPDATED_AT = "rtc_config_updated_at"

    fun getCached(): RtcConfig {
        val sp = WKSharedPreferencesUtil.getInstance()
        return RtcConfig().apply {
            enabled = sp.getInt(KEY_ENABLED, 1)
            // A missing or empty stored provider falls back to "coturn", the same value save and
            // clear write.
            provider = sp.getString(KEY_PROVIDER).takeUnless { it.isNullOrEmpty() } ?: "coturn"
            sdk_app_id = sp.getString(KEY_SDK_APP_ID).orEmpty()
        }
    }

    fun save(config: RtcConfig?) {
        // A null config is ignored, leaving the stored values untouched.
        if (config == null) {
            return
        }
        val sp = WKSharedPreferencesUtil.getInstance()
        sp.putInt(KEY_ENABLED, config.enabled)
        sp.putString(KEY_PROVIDER, if (TextUtils.isEmpty(config.provider)) "coturn" else config.provider)
        sp.putString(KEY_SDK_APP_ID, config.sdk_app_id ?: "")
        // Stored in seconds
        sp.putLong(KEY_UPDATED_AT, System.currentTimeMillis() / 1000)
    }

    fun clear() {
        val sp = WKSharedPreferencesUtil.getInstance()
        sp.putInt(KEY_ENABLED, 1)
        sp.putString(KEY_PROVIDER, "coturn")
        sp.putString(KEY_SDK_APP_ID, "")
        // Resets the timestamp to 0, below any value save writes, since save stores the current
        // epoch seconds.
        sp.putLong(KEY_UPDATED_AT, 0L)
    }
}
