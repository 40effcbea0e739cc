package com.tencent.qcloud.tuikit.tuicallkit;

import android.content.Context;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.tuicallkit.view.CallAdapter;

import java.util.List;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType;
import io.trtc.tuikit.atomicxcore.api.call.CallParams;
import io.trtc.tuikit.atomicxcore.api.call.CallStore;

/**
 * Plain stand-in for TUICallKit, the call UI kit over the atomicx call store (served by no
 * registry). It places calls through {@code CallStore.shared}, keeps its feature switches and
 * view adapter, and sets the caller's own name and avatar on the IM profile. It shows no call
 * screen. It lives outside stubs/java because it is built on the project's atomicx core layer and
 * can only be compiled together with it.
 */
public class TUICallKit {
    private static TUICallKit instance;

    private boolean incomingBanner;
    private boolean floatWindow;
    private boolean aiTranscriber;
    private CallAdapter adapter;

    public static synchronized TUICallKit createInstance(Context context) {
        if (instance == null) instance = new TUICallKit();
        return instance;
    }

    public void calls(List<String> userIdList, CallMediaType mediaType, CallParams params, CompletionHandler completion) {
        CallStore.getShared().calls(userIdList, mediaType, params, completion);
    }

    public void enableIncomingBanner(boolean enable) {
        incomingBanner = enable;
    }

    public void enableFloatWindow(boolean enable) {
        floatWindow = enable;
    }

    public void enableAITranscriber(boolean enable) {
        aiTranscriber = enable;
    }

    public void setAdapter(CallAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSelfInfo(String nickname, String avatar, TUICommonDefine.Callback callback) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickname(nickname);
        info.setFaceUrl(avatar);
        V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    public CallAdapter getAdapter() {
        return adapter;
    }

    public boolean isIncomingBannerEnabled() {
        return incomingBanner;
    }

    public boolean isFloatWindowEnabled() {
        return floatWindow;
    }

    public boolean isAITranscriberEnabled() {
        return aiTranscriber;
    }
}
