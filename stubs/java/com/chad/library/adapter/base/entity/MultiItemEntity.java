package com.chad.library.adapter.base.entity;

/** Plain stand-in for the list-adapter library: an item that names its row type. */
public interface MultiItemEntity {
    int getItemType();
}
