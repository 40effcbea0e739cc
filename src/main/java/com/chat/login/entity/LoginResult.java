package com.chat.login.entity;

import com.chat.base.entity.RtcCredential;
import com.chat.base.entity.UserInfoEntity;

/**
 * The app server's answer to a sign-in: the account, its session and IM address, and the call
 * credential when the server has one for this user.
 */
public class LoginResult extends UserInfoEntity {
    public String token;
    public String im_token;
    public String server_addr;
    public String session_key;
    public RtcCredential rtc;
}
