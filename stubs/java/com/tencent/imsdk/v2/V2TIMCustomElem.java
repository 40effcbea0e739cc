/*
 * Custom message element: data, description and extension are kept as set.
 */
package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMCustomElem: a custom element. */
public class V2TIMCustomElem extends V2TIMElem {
    private byte[] data;
    private String description;
    private String extension;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
