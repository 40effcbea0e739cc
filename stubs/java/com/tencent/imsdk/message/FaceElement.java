package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal FaceElement, serialised by Gson. */
public class FaceElement extends MessageBaseElement {
    private int index;
}
