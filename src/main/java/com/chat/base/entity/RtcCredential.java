package com.chat.base.entity;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The app server's call settings for the signed-in user (GET rtc/config): whether calls are on,
 * the provider (tencent_call, tencent_trtc or coturn) and, for Tencent, the app id and this
 * user's signature, valid for expire seconds.
 */
public class RtcCredential {
    public int enabled;
    public String provider;
    public String sdk_app_id;
    public String user_id;
    public String user_sig;
    public long expire;

    /** The provider trimmed and lower-cased; "" when unset. */
    public String normalizedProvider() {
        return provider == null ? "" : provider.trim().toLowerCase(Locale.ROOT);
    }

    public boolean isEnabled() {
        return enabled == 1;
    }

    public boolean isSupportedProvider() {
        String p = normalizedProvider();
        return p.equals("tencent_call") || p.equals("tencent_trtc") || p.equals("coturn");
    }

    /** Tencent calling with everything its login needs. */
    public boolean isTencentCallEnabled() {
        return isEnabled() && normalizedProvider().equals("tencent_call")
                && !TextUtils.isEmpty(sdk_app_id) && !TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(user_sig);
    }
}
