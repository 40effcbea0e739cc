package com.chat.base.config;

import com.chat.base.entity.UserInfoEntity;

import event.EventBus;

/**
 * The logged-in account, kept in the app settings.
 */
public class AccountConfig {
    private static final AccountConfig INSTANCE = new AccountConfig();

    public static AccountConfig getInstance() {
        return INSTANCE;
    }

    private WKSharedPreferencesUtil sp() {
        return WKSharedPreferencesUtil.getInstance();
    }

    public String getUid() {
        return sp().getString("wk_uid");
    }

    public String getToken() {
        return sp().getString("wk_token");
    }

    public String getImToken() {
        return sp().getString("wk_im_token");
    }

    /** The IM server address the login stored for this account. */
    public String getServerAddress() {
        return sp().getString("wk_server_address");
    }

    public String getSessionKey() {
        return sp().getString("wk_session_key");
    }

    public String getUserName() {
        return sp().getString("wk_user_name");
    }

    public UserInfoEntity getUserInfo() {
        UserInfoEntity entity = new UserInfoEntity();
        entity.uid = getUid();
        entity.name = getUserName();
        entity.username = sp().getString("wk_user_login_name");
        entity.phone = sp().getString("wk_user_phone");
        return entity;
    }

    /** Stores a sign-in's account and session under the keys the getters read. */
    public void saveAccount(UserInfoEntity user, String token, String imToken, String serverAddress, String sessionKey) {
        sp().putString("wk_uid", user.uid);
        sp().putString("wk_token", token);
        sp().putString("wk_im_token", imToken);
        sp().putString("wk_user_name", user.name);
        sp().putString("wk_user_login_name", user.username);
        sp().putString("wk_user_phone", user.phone);
        sp().putString("wk_server_address", serverAddress);
        sp().putString("wk_session_key", sessionKey);
    }

    public void setUserName(String name) {
        sp().putString("wk_user_name", name);
    }

    public void clearAccount() {
        for (String key : new String[]{"wk_uid", "wk_token", "wk_im_token", "wk_user_name", "wk_user_login_name", "wk_user_phone", "wk_server_address", "wk_session_key"}) {
            sp().putString(key, "");
        }
        // Every logout passes here: the parts that keep state per user (the call route) let it go.
        EventBus.getInstance().invoke("wk_logout", null);
    }
}
