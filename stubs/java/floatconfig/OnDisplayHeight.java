package floatconfig;

import android.content.Context;

/** Plain stand-in for the float-window library's screen-height source (the library is served by no registry). */
public interface OnDisplayHeight {
    int getDisplayRealHeight(Context context);
}
