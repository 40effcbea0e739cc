package com.chat.base.net.entity;

/** The server's answer to file/upload: where to send the file. */
public class UploadFileUrl {
    public String url;
}
