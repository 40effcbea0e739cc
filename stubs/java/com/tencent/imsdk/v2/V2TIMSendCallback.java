package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's send callback: a value callback that also reports upload progress. */
public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
