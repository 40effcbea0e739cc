/*
 * Fetches RTC configuration and passes the response to the caller's callback through the base
 * model's request.
 */
package com.sylavio.com.call;

import app.network.SimpleResponseCallback;

import com.chat.base.base.WKBaseModel;

public class RtcConfigModel extends WKBaseModel {
    public void requestRtcConfig(SimpleResponseCallback responseCallback) {
        request(createService(RtcConfigService.class).getRtcConfig(), responseCallback);
    }
}
