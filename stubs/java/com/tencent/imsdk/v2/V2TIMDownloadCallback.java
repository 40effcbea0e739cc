package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's download callback. */
public interface V2TIMDownloadCallback {
    void onProgress(V2TIMElem.V2ProgressInfo progressInfo);

    void onSuccess();

    void onError(int code, String desc);
}
