package com.chat.base.glide;

/** What a media pick may return. */
public enum ChooseMimeType {
    img, video, all
}
