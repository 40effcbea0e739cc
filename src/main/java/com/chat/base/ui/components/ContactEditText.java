/*
 * An AppCompatEditText that has only the XML-inflation constructor, so it can be created from a
 * layout but not from code.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The chat panel's message input. */
public class ContactEditText extends AppCompatEditText {
    public ContactEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
