package com.chat.base.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.chat.base.msgitem.WKChatIteMsgFromType;
import com.chat.base.msgitem.WKMsgBgType;

/**
 * A chat bubble: sent bubbles blue, received ones light grey; the corner on the sender's side is
 * small where the bubble joins another of the same run.
 */
public class BubbleLayout extends LinearLayout {
    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The third value (-3 from the unknown-message bubble) does not change the look. */
    public void setBg(WKMsgBgType bgType, WKChatIteMsgFromType fromType, int style) {
        float density = getResources().getDisplayMetrics().density;
        float big = 16 * density;
        float small = 4 * density;
        float top = bgType == WKMsgBgType.center || bgType == WKMsgBgType.bottom ? small : big;
        float bottom = bgType == WKMsgBgType.center || bgType == WKMsgBgType.top ? small : big;
        boolean sent = fromType == WKChatIteMsgFromType.SEND;
        // Order: top-left, top-right, bottom-right, bottom-left (x and y each).
        float tl = sent ? big : top, tr = sent ? top : big, br = sent ? bottom : big, bl = sent ? big : bottom;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        drawable.setColor(sent ? Color.parseColor("#1E6FD9") : Color.parseColor("#F1F2F4"));
        setBackground(drawable);
    }
}
