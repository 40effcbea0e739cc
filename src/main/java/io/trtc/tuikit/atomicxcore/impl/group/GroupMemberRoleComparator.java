package io.trtc.tuikit.atomicxcore.impl.group;

import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole;

import java.util.Comparator;

/** Orders roles by descending value. */
public final class GroupMemberRoleComparator implements Comparator<GroupMemberFilterRole> {
    @Override
    public int compare(GroupMemberFilterRole r1, GroupMemberFilterRole r2) {
        // The arguments are passed swapped, r2 before r1, which reverses Integer.compare's ordering.
        return Integer.compare(r2.getValue(), r1.getValue());
    }
}
