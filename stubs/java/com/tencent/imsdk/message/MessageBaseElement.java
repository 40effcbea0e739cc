package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal message element base, serialised by Gson with its element type. */
public class MessageBaseElement {
    protected int elementType;

    public int getElementType() {
        return elementType;
    }
}
