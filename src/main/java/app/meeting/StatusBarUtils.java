package app.meeting;

import android.view.Window;

public abstract class StatusBarUtils {
    /**
     * Window.setStatusBarColor needs API level 21 or higher.
     */
    public static void applyStatusBar(Window window, int color) {
        window.setStatusBarColor(color);
    }
}
