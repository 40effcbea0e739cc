package com.chat.uikit.view;

import android.content.Context;

/** The app's pull-to-refresh header: the refresh library's classic arrow-and-text header. */
public class ClassicsHeader extends com.scwang.smart.refresh.header.ClassicsHeader {
    public ClassicsHeader(Context context) {
        super(context);
    }
}
