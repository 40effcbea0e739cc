package floatpermission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.floatwindow.FloatStarter;

/**
 * Plain stand-in for the float-window library's permission request (the library is served by no
 * registry): opens the overlay settings page and reports this float as not created; the caller
 * shows it again once the user has granted the permission.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static void request(Activity activity, FloatStarter starter) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
        starter.showError("No permission exception. You need to turn on overlay permissions.");
    }
}
