package floatpermission;

import android.content.Context;
import android.provider.Settings;

/** Plain stand-in for the float-window library's overlay-permission check (the library is served by no registry). */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
