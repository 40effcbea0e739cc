package floatcore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import floatconfig.FloatConfig;
import floatutils.DisplayUtils;

/**
 * Plain stand-in for the float-window library's window (the library is served by no registry):
 * adds the configured view as a window, placed by gravity and offset within the borders, lets the
 * user drag it and, for RESULT_* side patterns, moves it to the nearer edge when released.
 */
public class FloatCreator {
    private final Context context;
    public final FloatConfig config;
    public View frameLayout;
    public WindowManager.LayoutParams params;
    private WindowManager windowManager;

    public FloatCreator(Context context, FloatConfig config) {
        this.context = context;
        this.config = config;
    }

    public void create(FloatCreateListener listener) {
        View view = config.layout;
        boolean activityWindow = config.showPattern == wkrtc.floating.ShowPattern.CURRENT_ACTIVITY;
        if (activityWindow && !(context instanceof Activity)) {
            listener.onCreate(false, "Context exception. Activity float need to pass in a activity context.");
            return;
        }
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    activityWindow ? WindowManager.LayoutParams.TYPE_APPLICATION
                            : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            placeByGravity(view.getMeasuredWidth(), view.getMeasuredHeight());
            setDragging(view);
            windowManager.addView(view, params);
            frameLayout = view;
            config.isShow = true;
            listener.onCreate(true, null);
            if (config.callback != null) config.callback.show(view);
        } catch (RuntimeException e) {
            listener.onCreate(false, String.valueOf(e));
        }
    }

    /** Moves the window to x, y (screen pixels). */
    public void updateFloat(int x, int y) {
        if (frameLayout == null) return;
        params.x = x;
        params.y = y;
        windowManager.updateViewLayout(frameLayout, params);
    }

    /** Takes the window off screen and out of the registry; force skips any exit animation. */
    public void remove(boolean force) {
        // The force argument is never read: the view is always taken off at once with
        // removeViewImmediate, so no exit animation runs whichever value is passed.
        View view = frameLayout;
        if (view == null) return;
        frameLayout = null;
        config.isShow = false;
        FloatManager.tags.remove(config.tag);
        try {
            windowManager.removeViewImmediate(view);
        } catch (RuntimeException ignored) {
            // Already detached.
        }
        if (config.callback != null) config.callback.dismiss();
    }

    private void placeByGravity(int width, int height) {
        int right = Math.min(config.rightBorder, DisplayUtils.getScreenWidth(context));
        int bottom = Math.min(config.bottomBorder, config.displayHeight.getDisplayRealHeight(context));
        int horizontal = Gravity.getAbsoluteGravity(config.gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = config.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int x = horizontal == Gravity.RIGHT ? right - width
                : horizontal == Gravity.CENTER_HORIZONTAL ? (config.leftBorder + right - width) / 2 : config.leftBorder;
        int y = vertical == Gravity.BOTTOM ? bottom - height
                : vertical == Gravity.CENTER_VERTICAL ? (config.topBorder + bottom - height) / 2 : config.topBorder;
        params.x = x + config.offsetPair.getFirst();
        params.y = y + config.offsetPair.getSecond();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setDragging(View view) {
        final float[] last = new float[2];
        final boolean[] moved = new boolean[1];
        view.setOnTouchListener((v, event) -> {
            if (config.callback != null) config.callback.touchEvent(v, event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last[0] = event.getRawX();
                    last[1] = event.getRawY();
                    moved[0] = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - last[0];
                    float dy = event.getRawY() - last[1];
                    if (!moved[0] && Math.abs(dx) < 8 && Math.abs(dy) < 8) return false;
                    moved[0] = true;
                    config.isDrag = true;
                    last[0] = event.getRawX();
                    last[1] = event.getRawY();
                    updateFloat(clamp(params.x + (int) dx, config.leftBorder, config.rightBorder - v.getWidth()),
                            clamp(params.y + (int) dy, config.topBorder, config.bottomBorder - v.getHeight()));
                    if (config.callback != null) config.callback.drag(v, event);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!moved[0]) return false;
                    config.isDrag = false;
                    snapToSide(v);
                    if (config.callback != null) config.callback.dragEnd(v);
                    return true;
                default:
                    return false;
            }
        });
    }

    private void snapToSide(View v) {
        int left = params.x - config.leftBorder;
        int right = config.rightBorder - v.getWidth() - params.x;
        int top = params.y - config.topBorder;
        int bottom = config.bottomBorder - v.getHeight() - params.y;
        int toLeft = config.leftBorder;
        int toRight = config.rightBorder - v.getWidth();
        int toTop = config.topBorder;
        int toBottom = config.bottomBorder - v.getHeight();
        switch (config.sidePattern) {
            case RESULT_LEFT: updateFloat(toLeft, params.y); break;
            case RESULT_RIGHT: updateFloat(toRight, params.y); break;
            case RESULT_TOP: updateFloat(params.x, toTop); break;
            case RESULT_BOTTOM: updateFloat(params.x, toBottom); break;
            case RESULT_HORIZONTAL: updateFloat(left < right ? toLeft : toRight, params.y); break;
            case RESULT_VERTICAL: updateFloat(params.x, top < bottom ? toTop : toBottom); break;
            default: break;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }
}
