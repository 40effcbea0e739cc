/*
 * An overlay that can also be started, stopped and queried as an Animatable.
 */
package app.ui.overlay;

import android.graphics.drawable.Animatable;

public interface AnimatedOverlay extends Overlay, Animatable {
}
