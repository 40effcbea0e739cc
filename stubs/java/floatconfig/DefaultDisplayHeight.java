package floatconfig;

import android.content.Context;

import floatutils.DisplayUtils;

/**
 * Plain stand-in for the float-window library's default screen height (the library is served by
 * no registry): the screen height less the navigation bar.
 */
public class DefaultDisplayHeight implements OnDisplayHeight {
    @Override
    public int getDisplayRealHeight(Context context) {
        return DisplayUtils.getScreenSize(context).y - DisplayUtils.getNavigationBarHeight(context);
    }
}
