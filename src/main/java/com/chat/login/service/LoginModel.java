/*
 * Builds a map body for each LoginService endpoint and sends the call through the base model's
 * request with the caller's callback. A new service proxy is created for each call.
 */
package com.chat.login.service;

import com.chat.base.base.WKBaseModel;

import java.util.HashMap;
import java.util.Map;

import app.network.SimpleResponseCallback;

public class LoginModel extends WKBaseModel {
    public void login(String username, String password, SimpleResponseCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("username", username);
        body.put("password", password);
        request(createService(LoginService.class).login(body), callback);
    }

    public void updateName(String name, SimpleResponseCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("name", name);
        request(createService(LoginService.class).updateName(body), callback);
    }
}
