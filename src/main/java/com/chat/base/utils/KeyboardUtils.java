/*
 * Singleton helper that shows and hides the Android soft keyboard and moves focus to a view or to
 * its parent. getInstance returns the one instance held in a nested holder class. The methods keep
 * no state and take their Context or Activity on each call. showKeyboardDelayed posts to the main
 * looper; 200 ms later it requests focus for the field, sets it focusable in touch mode and asks
 * the input method to show the keyboard.
 */
package com.chat.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    /**
     * Class initialization creates INSTANCE on the first getInstance call, and only once.
     */
    private abstract static class Holder {
        private static final KeyboardUtils INSTANCE = new KeyboardUtils();

        static KeyboardUtils get() {
            return INSTANCE;
        }
    }

    private KeyboardUtils() {
    }

    public static KeyboardUtils getInstance() {
        return Holder.get();
    }

    private void focusAndShowKeyboard(EditText editText, Context ctx) {
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
        showKeyboard(ctx, editText);
    }

    public void hideKeyboard(Context _ctx, EditText editText) {
        ((InputMethodManager) _ctx.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void hideActivityKeyboard(Activity activity) {
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            // When nothing has focus, a new unattached View is used instead; its window token is
            // null.
            currentFocusedView = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    public void focusParentView(View editText) {
        // The parent must be a ViewGroup, or this cast throws.
        ViewGroup parentView = (ViewGroup) editText.getParent();
        parentView.setFocusable(true);
        parentView.setFocusableInTouchMode(true);
        parentView.requestFocus();
    }

    public void focusView(View editText) {
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }

    public void showKeyboard(Context _ctx, EditText editText) {
        ((InputMethodManager) _ctx.getSystemService("input_method")).showSoftInput(editText, 2);
    }

    public void showKeyboardDelayed(Context ctx, EditText editText) {
        // A Handler on the main looper runs the step on the UI thread, whichever thread calls this
        // method.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            focusAndShowKeyboard(editText, ctx);
        }, 200L);
    }
}
