package com.tencent.qcloud.tuicore.interfaces;

import android.os.Bundle;

/** Plain stand-in for TUICore's asynchronous service result callback. */
public abstract class TUIServiceCallback {
    public abstract void onServiceCallback(int errorCode, String errorMessage, Bundle bundle);
}
