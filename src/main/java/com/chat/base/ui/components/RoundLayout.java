/*
 * A FrameLayout that clips itself and its children to the oval inside its bounds, using an outline
 * provider plus outline clipping; equal width and height give a circle.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/** Clips its child (an avatar) to a circle. */
public class RoundLayout extends FrameLayout {
    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is built from the view's size at each request, so a resized view gets
                // an oval that fits its new bounds.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
