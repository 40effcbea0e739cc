/*
 * Lets the small video preview be dragged around the call screen while still letting short taps
 * through. Touch state lives in CallActivity fields: the offset between view and finger recorded
 * on press, the press time, and isDragging. isDragging is also the return value, which tells
 * Android whether the event was consumed.
 */
package rtc.p2p;

import android.view.MotionEvent;
import android.view.View;

import com.chat.rtc.R;

public final class DragTouchListener implements View.OnTouchListener {

    public final CallActivity activity;
    public DragTouchListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v,MotionEvent event) {
        if (v.getId() == R.id.smallRenderer) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.isDragging=false;
                    activity.downTime= System.currentTimeMillis();
                    // Storing view position minus raw finger position keeps the point under the
                    // finger fixed; for example, a view at x 200 touched at raw x 250 gives an
                    // offset of -50.
                    activity.dragOffsetX = v.getX() - event.getRawX();
                    activity.dragOffsetY =v.getY() - event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    activity.isDragging=true;
                    v.animate().x(event.getRawX() + activity.dragOffsetX)
                            .y(event.getRawY() + activity. dragOffsetY)
                            .setDuration(0)
                            .start();
                    break;
                case MotionEvent.ACTION_UP:
                    long upTime= System.currentTimeMillis();
                    long dValue=upTime-activity.downTime;
                    // A press of 100 ms or less counts as a tap, so false is returned and the
                    // view's own click handling can run; longer presses are consumed.
                    activity.isDragging=dValue>100;
                    v.animate().x(event.getRawX() + activity. dragOffsetX)
                            .y(event.getRawY() + activity.dragOffsetY)
                            .setDuration(10)
                            .start();
                    break;
            }
        }
        // Any other view gets whatever flag the last small-renderer gesture left.
        return activity.isDragging;
    }

}
