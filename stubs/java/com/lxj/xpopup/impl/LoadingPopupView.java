package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Plain stand-in for the pop-up library's loading view (not served by any registry): a
 * non-cancelable dialog with a spinner and a title, shown and dismissed by the caller.
 */
public class LoadingPopupView {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private CharSequence title = "";

    public LoadingPopupView(Context context) {
        this.context = context;
    }

    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
        return this;
    }

    public LoadingPopupView show() {
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(48, 48, 48, 48);
            layout.addView(new ProgressBar(context));
            titleView = new TextView(context);
            titleView.setText(title);
            layout.addView(titleView);
            dialog = new Dialog(context);
            dialog.setCancelable(false);
            dialog.setContentView(layout);
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
