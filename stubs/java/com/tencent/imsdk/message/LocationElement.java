package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal LocationElement, serialised by Gson. */
public class LocationElement extends MessageBaseElement {
    private String desc;
}
