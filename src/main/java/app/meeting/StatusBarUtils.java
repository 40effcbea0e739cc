package app.meeting;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

public abstract class StatusBarUtils {
    /**
     * Window.setStatusBarColor needs API level 21 or higher.
     */
    public static void applyStatusBar(Window window, int color) {
        window.setStatusBarColor(color);
    }

    /** Dark status bar icons, for light bars. */
    public static void setStatusBarLightMode(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** A see-through status bar with the content laid out under it. */
    public static void setStatusBarTranslucent(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
