package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal TextElement, serialised by Gson. */
public class TextElement extends MessageBaseElement {
    private String text;
}
