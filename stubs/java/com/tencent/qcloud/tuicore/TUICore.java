package com.tencent.qcloud.tuicore;

import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback;

import java.util.Map;

import stubs.SdkMain;

/**
 * Plain stand-in for TUICore's service bus. No vendor push plugin (or any other service) is
 * registered in this build, so a call answers that the service is not found, asynchronously as
 * the services do.
 */
public class TUICore {
    public static final int ERROR_SERVICE_NOT_FOUND = -2;

    public static Object callService(String serviceName, String method, Map<String, Object> param,
            TUIServiceCallback callback) {
        if (callback != null) {
            SdkMain.post(() -> callback.onServiceCallback(ERROR_SERVICE_NOT_FOUND, "service not found: " + serviceName, null));
        }
        return null;
    }
}
