package com.chat.base.utils;

import android.widget.Toast;

import core.ChatConfigHolder;

/** Short toasts on the application context, so screens that are closing can still show one. */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void show(String text) {
        Toast.makeText(ChatConfigHolder.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** A failure told to the user; a toast like any other. */
    public void showError(String text) {
        show(text);
    }
}
