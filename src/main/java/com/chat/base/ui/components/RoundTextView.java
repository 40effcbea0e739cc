/*
 * An AppCompatTextView whose background is one GradientDrawable with 4dp corners;
 * setBackGroundColor repaints that same drawable instead of replacing the background.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text label on a rounded background of one colour. */
public class RoundTextView extends AppCompatTextView {
    private final GradientDrawable background = new GradientDrawable();

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 times density, so a screen with a density of 2.0 gets 8-pixel corners.
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    public void setBackGroundColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
