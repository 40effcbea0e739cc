/*
 * Makes sure the multi-call activity holds camera and audio-recording permissions once a request
 * succeeds. If either permission is missing it asks for both and stops; otherwise it goes straight
 * on to the activity's onPermissionsGranted. Failures are only logged.
 */
package rtc.conference;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import rtc.RequestCallback;
import rtc.RequestError;
import call.CallResponse;

public final class CameraPermissionCallback implements RequestCallback {
    public final MultiCallActivity activity;

    public CameraPermissionCallback(MultiCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        CallResponse response = (CallResponse) data;
        String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        // Request all permissions as soon as one of them is missing
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                // The whole array is requested, so the user is asked for both permissions even
                // when only one is missing.
                ActivityCompat.requestPermissions(activity, permissions, 100);
                // The system delivers the user's answer to the activity under request code 100, so
                // this callback does nothing more.
                return;
            }
        }
        activity.onPermissionsGranted();
    }

    @Override
    public void onFailure(RequestError error) {
        Log.e("MultiCallActivity", "加入房间错误" + error.message);
    }
}
