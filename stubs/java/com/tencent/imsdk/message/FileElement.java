package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal FileElement, serialised by Gson. */
public class FileElement extends MessageBaseElement {
    private String path;
}
