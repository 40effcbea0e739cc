package app.ui.overlay;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

/**
 * Basic interface for overlays
 */
public interface Overlay {
    /**
     * Gets show and hide notifications for an overlay's view. canHide lets the listener say
     * whether hiding is allowed; in ViewOverlay, having no listener means it may not hide.
     */
    interface OverlayListener {

        /**
         * Called when the overlay becomes visible.
         *
         * @param view The view the overlay is for
         */
        void onShown(View view);

        /**
         * Called when the overlay is hidden.
         *
         * @param view The view the overlay is for
         */
        void onHidden(View view);

        /**
         * Indicates whether the overlay may be hidden.
         *
         * @param view The view the overlay is for
         * @return {@code true} if the overlay may be hidden.
         */
        boolean canHide(View view);
    }

    /**
     * Draws the overlay.
     *
     * @param c The canvas on which to draw
     */
    void draw(Canvas c);

    /**
     * Hides the overlay.
     *
     * @return {@code true} if the overlay was showing and is now hidden, {@code false} otherwise
     */
    boolean dismiss();

    /**
     * @return The bounds of the overlay
     */
    RectF getFrame();

    /**
     * Sets the overlay OverlayListener.
     */
    void setListener(OverlayListener listener);

    /**
     * Removes the overlay OverlayListener.
     */
    void removeListener(OverlayListener listener);

    /**
     * @return {@code true} if the overlay is currently showing
     */
    boolean isShowing();

    /**
     * Shows the overlay.
     *
     * @return {@code true} if the overlay was hidden and is now showing, {@code false} otherwise
     */
    boolean show();
}
