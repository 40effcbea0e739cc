package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMSoundElem: a voice element. */
public class V2TIMSoundElem extends V2TIMElem {
    private String path;
    private String uuid;
    private int dataSize;
    private int duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        V2TIMElem.download(this.path, path, callback);
    }

    /** No speech service stands behind the stand-in: conversion fails. */
    public void convertVoiceToText(String language, V2TIMValueCallback<String> callback) {
        // The failure is delivered later through stubs.SdkMain.post, never from inside this call,
        // always with code 6017, and a null callback is ignored; the language argument and the
        // recorded sound are never read.
        if (callback != null) stubs.SdkMain.post(() -> callback.onError(6017, "voice-to-text unavailable"));
    }
}
