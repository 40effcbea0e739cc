package com.chat.base.net.entity;

/** The upload target's answer: the stored file's path. */
public class UploadResultEntity {
    public String path;
}
