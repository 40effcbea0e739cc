/*
 * Takes the friend-application query result from the IM SDK and writes it into the contact store's
 * unread count and application list, then notifies the optional completion handler. On error the
 * store is left unchanged, and the handler gets the code with a default message when the SDK gives
 * none.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class FriendApplicationListCallback implements V2TIMValueCallback<V2TIMFriendApplicationResult> {
    public final ContactStoreImpl friendStore;
    public final CompletionHandler completionHandler;

    public FriendApplicationListCallback(ContactStoreImpl friendStore, CompletionHandler completionHandler) {
        this.friendStore = friendStore;
        this.completionHandler = completionHandler;
    }

    @Override
    public void onError(int code, String desc) {
        CompletionHandler cb = completionHandler;
        if (cb != null) {
            cb.onFailure(code, desc != null ? desc : "Get friend application list failed");
        }
    }

    @Override
    public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
        // A null result sets the unread count to 0 and, below, an empty application list, so
        // observers see cleared state instead of stale data.
        friendStore.unreadCount.setValue(
                v2TIMFriendApplicationResult != null ? v2TIMFriendApplicationResult.getUnreadCount() : 0
        );
        List<V2TIMFriendApplication> friendApplicationList = v2TIMFriendApplicationResult != null
                ? v2TIMFriendApplicationResult.getFriendApplicationList()
                : null;
        // The store's own converter maps SDK application objects to the API info type before they
        // are published.
        friendStore.friendApplications.setValue(
                friendStore.toFriendApplicationInfos(
                        friendApplicationList != null
                                ? friendApplicationList
                                : CollectionsKt.emptyList()
                )
        );

        CompletionHandler cb = completionHandler;
        if (cb != null) {
            cb.onSuccess();
        }
    }
}
