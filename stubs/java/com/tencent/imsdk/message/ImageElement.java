package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal ImageElement, serialised by Gson. */
public class ImageElement extends MessageBaseElement {
    private String path;
}
