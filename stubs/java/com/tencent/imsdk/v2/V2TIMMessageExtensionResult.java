package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMMessageExtensionResult: the result of setting or deleting one message extension. */
public class V2TIMMessageExtensionResult {
    private int resultCode;
    private String resultInfo;
    private V2TIMMessageExtension extension;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    public V2TIMMessageExtension getExtension() {
        return extension;
    }

    public void setExtension(V2TIMMessageExtension extension) {
        this.extension = extension;
    }
}
