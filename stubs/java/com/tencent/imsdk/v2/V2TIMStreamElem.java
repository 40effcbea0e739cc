package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMStreamElem: a streamed text element. */
public class V2TIMStreamElem extends V2TIMElem {
    private byte[] data;
    private String markdown;
    private boolean isStreamEnded;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getMarkdown() {
        return markdown;
    }

    public void setMarkdown(String markdown) {
        this.markdown = markdown;
    }

    public boolean isStreamEnded() {
        return isStreamEnded;
    }

    public void setStreamEnded(boolean isStreamEnded) {
        this.isStreamEnded = isStreamEnded;
    }
}
