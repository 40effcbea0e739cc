package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal CustomElement, serialised by Gson. */
public class CustomElement extends MessageBaseElement {
    private byte[] data;
}
