package app.connection

import com.chat.base.config.WKSharedPreferencesUtil

/** The enterprise code this device is bound to: held in memory, stored in the app settings. */
object EnterpriseCodeManager {
    private const val KEY_CODE = "chaoxun_enterprise_code"
    private var code = ""

    fun restore() {
        code = WKSharedPreferencesUtil.getInstance().getString(KEY_CODE).orEmpty().trim()
    }

    fun isBound(): Boolean = code.isNotEmpty()

    fun getCode(): String = code

    fun saveEnterpriseCode(value: String) {
        code = value.trim()
        WKSharedPreferencesUtil.getInstance().putString(KEY_CODE, code)
    }

    fun clear() {
        code = ""
        WKSharedPreferencesUtil.getInstance().putString(KEY_CODE, "")
    }
}
