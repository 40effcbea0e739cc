package wkrtc.floating;

/**
 * Plain stand-in for the float-window library's show pattern (the library is served by no
 * registry): where a float window may appear.
 */
public enum ShowPattern {
    CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME
}
