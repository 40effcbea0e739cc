package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal MergerElement, serialised by Gson. */
public class MergerElement extends MessageBaseElement {
    private String title;
}
