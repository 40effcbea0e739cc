package floatconfig;

import android.view.Gravity;
import android.view.View;

import kotlin.Pair;
import wkrtc.floating.Anchor;
import wkrtc.floating.ShowPattern;

/**
 * Plain stand-in for the float-window library's settings of one window (the library is served by
 * no registry). Borders are screen coordinates the window is kept within.
 */
public class FloatConfig {
    public View layout;
    public String tag;
    public Anchor sidePattern = Anchor.DEFAULT;
    public ShowPattern showPattern = ShowPattern.CURRENT_ACTIVITY;
    public int gravity = Gravity.TOP | Gravity.START;
    public Pair<Integer, Integer> offsetPair = new Pair<>(0, 0);
    /** Which corner stays put when the window's size changes. */
    public int layoutChangedGravity = Gravity.TOP | Gravity.START;
    public int leftBorder;
    public int topBorder;
    public int rightBorder = Integer.MAX_VALUE;
    public int bottomBorder = Integer.MAX_VALUE;
    public OnDisplayHeight displayHeight = new DefaultDisplayHeight();
    public OnFloatCallbacks callback;
    /** True while the user drags the window. */
    public boolean isDrag;
    /** True while the window is on screen. */
    public boolean isShow;
}
