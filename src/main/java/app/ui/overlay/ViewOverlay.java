/*
 * Tracks the shown or hidden state of an overlay for one View and forwards show and hide events to
 * an optional listener. show and dismiss act only when the state changes. They then call the
 * class's own onShown or onHidden, which invalidate the view and notify the listener. The frame is
 * computed lazily from the view's position and scale and cached until the overlay is hidden.
 */
package app.ui.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewOverlay implements Overlay, Overlay.OverlayListener {
    private boolean showing = false;
    private View view;
    private RectF frame;
    private Overlay.OverlayListener listener;

    public ViewOverlay(View view) {
        this.view = view;
    }

    @Override
    public void onHidden(View view) {
        frame = null;
        view.invalidate();
        if (listener != null) {
            listener.onHidden(view);
        }
    }

    @Override
    public void removeListener(OverlayListener l) {
        this.listener = null;
    }

    @Override
    public void onShown(View view) {
        view.invalidate();
        if (listener != null) {
            listener.onShown(view);
        }
    }

    @Override
    public boolean dismiss() {
        if (isShowing()) {
            showing = false;
            onHidden(view);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canHide(View view) {
        // Without a listener, the overlay reports that it cannot be hidden.
        return listener != null && listener.canHide(view);
    }

    @Override
    public void setListener(OverlayListener l) {
        this.listener = l;
    }

    public boolean canHideView() {
        return canHide(view);
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public RectF getFrame() {
        // The frame stays cached until onHidden clears it, so moves or scale changes made while
        // the overlay shows are not reflected. For example, a 100x50 view at (10,20) with scale 2
        // and its default centre pivot (60,45) maps to (-40,-5)-(160,95).
        if (frame == null) {
            frame = new RectF(0, 0, view.getWidth(), view.getHeight());

            final float pivotX = view.getX() + view.getPivotX();
            final float pivotY = view.getY() + view.getPivotY();

            final Matrix matrix = new Matrix();
            matrix.setTranslate(view.getX(), view.getY());
            matrix.postScale(view.getScaleX(), view.getScaleY(), pivotX, pivotY);
            matrix.mapRect(frame);
        }
        return frame;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean show() {
        if (!isShowing()) {
            showing = true;
            onShown(view);
            return true;
        } else {
            return false;
        }
    }
}
