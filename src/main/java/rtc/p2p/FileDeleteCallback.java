/*
 * Upload callback that deletes the local file once the upload ends, on success or on error, so the
 * file is removed whatever the outcome.
 */
package rtc.p2p;

import java.io.File;

import app.net.upload.FileUploadModel;

public final class FileDeleteCallback implements FileUploadModel.UploadCallback {

    public final File file;

    public FileDeleteCallback(CallActivity callActivity, File file) {
        this.file = file;
    }

    @Override
    public final void onSuccess(String path) {
        CallActivity.deleteFile(file);
    }

    @Override
    public final void onError() {
        CallActivity.deleteFile(file);
    }
}
