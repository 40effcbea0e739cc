package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal SoundElement, serialised by Gson. */
public class SoundElement extends MessageBaseElement {
    private String path;
}
