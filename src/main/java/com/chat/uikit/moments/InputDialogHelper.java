/*
 * Shows an EditText inside an AlertDialog and passes the typed text to a callback when OK is
 * pressed. A static map keeps at most one dialog per Activity, so a new call first dismisses that
 * Activity's previous dialog.
 */
package com.chat.uikit.moments;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/** One text-input dialog per screen: a new one replaces the screen's previous dialog. */
final class InputDialogHelper {
    private static final Map<Activity, AlertDialog> dialogs = new WeakHashMap<>();

    private InputDialogHelper() {
    }

    static void showInputDialog(Activity activity, String title, Consumer<String> onSend) {
        // Closes and forgets any dialog this Activity still has before the new one replaces it.
        dismissForActivity(activity);
        EditText input = new EditText(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> onSend.accept(input.getText().toString()))
                .create();
        // The two-argument remove drops the entry only while it still maps to this dialog, so a
        // replaced dialog's late dismiss leaves its successor registered.
        dialog.setOnDismissListener(d -> dialogs.remove(activity, dialog));
        dialogs.put(activity, dialog);
        dialog.show();
    }

    static void dismissForActivity(Activity activity) {
        // Removing before dismissing means the dismiss listener later finds nothing left to
        // remove.
        AlertDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
