/*
 * Resets the group store's unreadApplicationCount after the SDK confirms the clear, then reports
 * the outcome to an optional CompletionHandler instead of a coroutine.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class ClearUnreadCallback implements V2TIMCallback {

    public final GroupStoreImpl unreadStore;
    public final CompletionHandler handler;

    public ClearUnreadCallback(GroupStoreImpl unreadStore, CompletionHandler handler) {
        this.unreadStore = unreadStore;
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        // The store's count is reset before the handler runs. A failed clear leaves the count
        // untouched.
        this.unreadStore.unreadApplicationCount.setValue(0);
        CompletionHandler completionHandler = this.handler;
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }

    @Override
    public void onError(int code, String message) {
        CompletionHandler completionHandler = this.handler;
        if (completionHandler != null) {
            // A null handler means the outcome is dropped silently. A null SDK message is replaced
            // with a fixed fallback text, so the handler never receives null.
            completionHandler.onFailure(code, message != null ? message : "Clear group application unread failed");
        }
    }
}
