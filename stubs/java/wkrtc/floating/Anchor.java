package wkrtc.floating;

/**
 * Plain stand-in for the float-window library's side pattern (the library is served by no
 * registry): the edge a float window keeps to, while dragged (plain names) or once released
 * (RESULT_*). Callers rely on this order.
 */
public enum Anchor {
    DEFAULT, LEFT, RIGHT, TOP, BOTTOM, AUTO_HORIZONTAL, AUTO_VERTICAL, AUTO_SIDE,
    RESULT_LEFT, RESULT_RIGHT, RESULT_TOP, RESULT_BOTTOM, RESULT_HORIZONTAL, RESULT_VERTICAL
}
