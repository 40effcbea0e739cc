/*
 * Turns the SDK's member list into public GroupMember objects for a suspended caller. A null list
 * yields an empty list, and an SDK error yields an OperationException.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.group.GroupMember;
import io.trtc.tuikit.atomicxcore.impl.common.OperationException;
import io.trtc.tuikit.atomicxcore.impl.contact.ContactResults;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CancellableContinuation;

/**
 * Maps SDK member records to GroupMember through the converter store's toGroupMember,
 * then resumes a coroutine with the list.
 */
public final class GroupMemberListCallback implements V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> {

    public final CancellableContinuation<List<GroupMember>> continuation;
    /**
     * Used only to convert each SDK record. It must be non-null whenever the SDK delivers a
     * non-null list.
     */
    public final GroupMemberStoreImpl converter;

    public GroupMemberListCallback(CancellableContinuation<List<GroupMember>> continuation, GroupMemberStoreImpl converter) {
        this.continuation = continuation;
        this.converter = converter;
    }

    @Override
    public void onSuccess(List<V2TIMGroupMemberFullInfo> memberInfoList) {
        List<GroupMember> groupMemberList;
        if (memberInfoList != null) {
            // collectionSizeOrDefault returns the list's own size because a List is a Collection,
            // so 25 members presize the list to 25. The default of 10 applies only to
            // non-collections.
            List<GroupMember> members = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(memberInfoList, 10));
            // Output keeps the SDK's order, with exactly one GroupMember per input record.
            for (V2TIMGroupMemberFullInfo info : memberInfoList) {
                members.add(converter.toGroupMember(info));
            }
            groupMemberList = members;
        } else {
            groupMemberList = CollectionsKt.emptyList();
        }
        Object value = groupMemberList;
        this.continuation.resumeWith(value);
    }

    @Override
    public void onError(int code, String message) {
        CancellableContinuation<List<GroupMember>> cont = this.continuation;
        ContactResults.resumeWithError(new OperationException(code, message), cont);
    }
}
