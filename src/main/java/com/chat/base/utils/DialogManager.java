/*
 * A singleton that builds AppCompat alert dialogs. showDialog makes a dialog with a title, a
 * message and a negative and a positive button that both report to one IClick. showBottomSheet
 * makes a titled list whose rows run their own actions. Neither method keeps a reference to the
 * dialog it shows.
 */
package com.chat.base.utils;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chat.base.entity.BottomSheetItem;

import java.util.List;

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
        // The message view and the buttons exist only once the dialog is shown, so the lookup and
        // the colour changes must come after show().
        dialog.show();
        TextView message = dialog.findViewById(android.R.id.message);
        // Lets link spans inside content respond to taps; the lookup can return null, hence the
        // check.
        if (message != null) message.setMovementMethod(LinkMovementMethod.getInstance());
        if (leftColor != 0) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(leftColor);
        if (rightColor != 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(rightColor);
    }

    /** A list of choices under a title; a tap closes it and runs the row's action. */
    public void showBottomSheet(Context context, String title, boolean showCancel, List<BottomSheetItem> items) {
        // Labels are copied in list order, so the index the dialog reports as which picks the
        // matching BottomSheetItem.
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) texts[i] = items.get(i).text;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(texts, (d, which) -> items.get(which).click.onClick());
        // A negative button with no listener only dismisses the dialog, and no row action runs.
        if (showCancel) builder.setNegativeButton("取消", null);
        builder.show();
    }
}
