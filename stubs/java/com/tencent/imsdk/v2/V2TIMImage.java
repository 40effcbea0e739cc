package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMImage: one size of an image element. */
public class V2TIMImage implements java.io.Serializable {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;
    public static final int V2TIM_IMAGE_TYPE_LARGE = 2;

    private String uuid;
    private int type;
    private int size;
    private int width;
    private int height;
    private String url;
    private String localPath;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * The stub hands localPath, not url, to V2TIMElem.download; the SDK fetches this image from
     * the server into path.
     */
    public void downloadImage(String path, V2TIMDownloadCallback callback) {
        V2TIMElem.download(localPath, path, callback);
    }
}
