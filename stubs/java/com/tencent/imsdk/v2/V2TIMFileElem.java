/*
 * File element whose download copies its local path rather than fetching from a server.
 */
package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMFileElem: a file element. */
public class V2TIMFileElem extends V2TIMElem {
    private String path;
    private String fileName;
    private String uuid;
    private int fileSize;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void downloadFile(String path, V2TIMDownloadCallback callback) {
        V2TIMElem.download(this.path, path, callback);
    }
}
