package app.ui.overlay;

import v4.Animatable;

/**
 * Combines Overlay and v4's Animatable in one type.
 */
public interface AnimatedOverlay extends Overlay, Animatable {
}
