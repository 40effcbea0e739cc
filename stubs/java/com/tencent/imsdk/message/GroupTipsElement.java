package com.tencent.imsdk.message;

/** Plain stand-in for the IM SDK's internal GroupTipsElement, serialised by Gson. */
public class GroupTipsElement extends MessageBaseElement {
    private String groupID;
}
