package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the IM SDK's V2TIMImageElem: an image element. */
public class V2TIMImageElem extends V2TIMElem {
    private String path;
    private List<V2TIMImage> imageList = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<V2TIMImage> imageList) {
        this.imageList = imageList;
    }
}
