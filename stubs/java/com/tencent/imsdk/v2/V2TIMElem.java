/*
 * Element base, with a download helper that copies a local file and reports the result through
 * SdkMain.post.
 */
package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMElem: the base of message elements. */
public class V2TIMElem implements java.io.Serializable {


    public static class V2ProgressInfo {
        private final long currentSize;
        private final long totalSize;

        public V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }

    /** Copies a local file to the asked download path and reports it as one complete chunk. */
    static void download(String from, String to, V2TIMDownloadCallback callback) {
        stubs.SdkMain.post(() -> {
            if (callback == null) return;
            java.io.File source = from == null ? null : new java.io.File(from);
            if (source == null || !source.isFile() || to == null) {
                callback.onError(6017, "no file to download");
                return;
            }
            try {
                java.io.File target = new java.io.File(to);
                // Missing parent folders are created, and an existing target is replaced.
                if (target.getParentFile() != null) target.getParentFile().mkdirs();
                java.nio.file.Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                callback.onProgress(new V2ProgressInfo(source.length(), source.length()));
                callback.onSuccess();
            } catch (java.io.IOException e) {
                callback.onError(6017, e.getMessage());
            }
        });
    }
}
