package floatconfig;

import android.view.MotionEvent;
import android.view.View;

/** Plain stand-in for the float-window library's callbacks (the library is served by no registry). */
public interface OnFloatCallbacks {
    void createdResult(boolean isCreated, String msg, View view);

    void show(View view);

    void dismiss();

    void hide(View view);

    void touchEvent(View view, MotionEvent event);

    void drag(View view, MotionEvent event);

    void dragEnd(View view);
}
