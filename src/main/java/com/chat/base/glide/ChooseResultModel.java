package com.chat.base.glide;

/** The kind of one picked media file. */
public enum ChooseResultModel {
    image, video
}
