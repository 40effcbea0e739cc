/*
 * A tap forwards the widget to the listener, and drawing sets only colour and underline. The
 * content is stored and exposed but not used here.
 */
package com.chat.base.ui.components;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/** A clickable span drawn in its own colour, with or without underline. */
public class ColorClickableSpan extends ClickableSpan {
    public interface OnClickListener {
        void onClick(View view);
    }

    private final boolean underline;
    private final int color;
    public final NormalClickableContent content;
    private final OnClickListener listener;

    public ColorClickableSpan(boolean underline, int color, NormalClickableContent content, OnClickListener listener) {
        this.underline = underline;
        this.color = color;
        this.content = content;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // With a null listener the span still draws as a link, but a tap does nothing.
        if (listener != null) listener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
