/*
 * Takes the first picked image, uploads it through the moments repository with the loading popup
 * showing, and on a 200 reply with at least one URL saves that URL as the profile cover, keeping
 * the current visible-days setting. Any other reply dismisses the popup and shows the server
 * message or a generic upload-failed text.
 */
package com.chat.uikit.moments;

import android.text.TextUtils;

import app.resources.ResourceIds;

import imageloader.ImageLoader;
import imageloader.MediaItem;

import java.util.ArrayList;
import java.util.List;

class ImagePickCallback implements ImageLoader.PickCallback {
    final MomentProfileActivity activity;

    ImagePickCallback(MomentProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(List<MediaItem> list) {
        // The pick is ignored when the activity has gone or the first item has no path. Only that
        // first item is used.
        if (!MomentProfileActivity.isViewActive(activity) || list == null || list.isEmpty() || TextUtils.isEmpty(list.get(0).path)) {
            return;
        }
        List<String> path = new ArrayList<>();
        path.add(list.get(0).path);
        activity.loadingPopup.show();
        MomentsRepository.getInstance().uploadFiles(path, null, (code, message, urls) -> uploadCover(code, message, urls));
    }

    private void uploadCover(int code, String message, List<String> urls) {
        if (!MomentProfileActivity.isViewActive(activity)) {
            return;
        }
        if (code == 200 && urls != null && !urls.isEmpty()) {
            // The popup is left showing here, because saveCover shows it again and its result
            // handler dismisses it.
            MomentProfileActivity.saveCoverFor(activity, urls.get(0), MomentProfileActivity.getProfileOf(activity).visible_days);
        } else {
            activity.loadingPopup.dismiss();
            activity.showToast(TextUtils.isEmpty(message) ? activity.getString(ResourceIds.uploadFailed) : message);
        }
    }

    @Override
    public void onCancel() {
    }
}
