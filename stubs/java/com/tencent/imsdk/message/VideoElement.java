package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal VideoElement, serialised by Gson. */
public class VideoElement extends MessageBaseElement {
    private String videoPath;
}
