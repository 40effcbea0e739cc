package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMTextElem: a text element. */
public class V2TIMTextElem extends V2TIMElem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
