package com.chat.base.utils;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/** Two-button dialogs; the callback gets 0 for the left button and 1 for the right one. */
public class DialogManager {
    public interface IClick {
        void onClick(int index);
    }

    private static final DialogManager INSTANCE = new DialogManager();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /** A colour of 0 keeps the theme's button colour. */
    public void showDialog(Context context, String title, CharSequence content, boolean cancelable,
                           String leftText, String rightText, int leftColor, int rightColor, IClick click) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
                .setNegativeButton(leftText, (d, w) -> click.onClick(0))
                .setPositiveButton(rightText, (d, w) -> click.onClick(1))
                .create();
        dialog.show();
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) message.setMovementMethod(LinkMovementMethod.getInstance());
        if (leftColor != 0) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(leftColor);
        if (rightColor != 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(rightColor);
    }
}
