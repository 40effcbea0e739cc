/*
 * A plain TextView subclass with a code constructor and an XML constructor that adds no behaviour
 * of its own.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A count badge. */
public class CounterView extends TextView {
    public CounterView(Context context) {
        super(context);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
