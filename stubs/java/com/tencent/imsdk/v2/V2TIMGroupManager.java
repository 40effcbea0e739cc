package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for the IM SDK's group manager: every group created in this process, with its
 * members, roles, mutes, attributes and join applications, in memory. Each user sees the groups
 * they belong to; owners and admins change settings and members, and the changes reach the
 * logged-in client's group listeners on the main thread. Joining follows the group's add option:
 * forbidden, by application to the owner and admins, or open.
 */
public class V2TIMGroupManager {
    private static final class Group {
        final V2TIMGroupInfo info;
        final Map<String, V2TIMGroupMemberFullInfo> members = new LinkedHashMap<>();
        final Map<String, String> attributes = new HashMap<>();
        final List<V2TIMGroupApplication> applications = new ArrayList<>();

        Group(V2TIMGroupInfo info) {
            this.info = info;
        }
    }

    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Boolean> applicationsRead = new HashMap<>();

    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList,
            V2TIMValueCallback<String> callback) {
        // The group type is stored but never read, so the join, invite and mute rules here are the
        // same for every group type, unlike the SDK, where they depend on the type.
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null) {
            V2TIMManager.fail(callback, 6014, "not logged in");
            return;
        }
        String groupID = info.getGroupID() == null || info.getGroupID().isEmpty()
                ? "@TGS#" + UUID.randomUUID().toString().substring(0, 8) : info.getGroupID();
        synchronized (this) {
            if (groups.containsKey(groupID)) {
                V2TIMManager.fail(callback, 10025, "group id already used");
                return;
            }
            info.setGroupID(groupID);
            info.setOwner(self);
            info.setCreateTime(System.currentTimeMillis() / 1000);
            Group group = new Group(info);
            group.members.put(self, member(self, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER));
            if (memberList != null) {
                for (V2TIMCreateGroupMemberInfo m : memberList) {
                    int role = m.getRole() == 0 ? V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER : m.getRole();
                    group.members.put(m.getUserID(), member(m.getUserID(), role));
                }
            }
            info.setMemberCount(group.members.size());
            groups.put(groupID, group);
        }
        V2TIMManager.answer(callback, groupID);
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        synchronized (this) {
            for (String groupID : groupIDList) {
                V2TIMGroupInfoResult result = new V2TIMGroupInfoResult();
                Group group = groups.get(groupID);
                if (group == null) {
                    result.setResultCode(10010);
                    result.setResultMessage("group not found");
                    V2TIMGroupInfo empty = new V2TIMGroupInfo();
                    empty.setGroupID(groupID);
                    result.setGroupInfo(empty);
                } else {
                    result.setGroupInfo(forSelf(group));
                }
                results.add(result);
            }
        }
        V2TIMManager.answer(callback, results);
    }

    /** Changes the fields the caller set (names and texts when not null) and tells the members' client what changed. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        synchronized (this) {
            Group group = groups.get(info.getGroupID());
            if (group == null) {
                V2TIMManager.fail(callback, 10010, "group not found");
                return;
            }
            if (!isManager(group, V2TIMManager.getInstance().getLoginUser())) {
                V2TIMManager.fail(callback, 10007, "no permission");
                return;
            }
            V2TIMGroupInfo stored = group.info;
            if (info.getGroupName() != null) {
                stored.setGroupName(info.getGroupName());
                changes.add(change(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NAME, info.getGroupName()));
            }
            if (info.getIntroduction() != null) {
                stored.setIntroduction(info.getIntroduction());
                changes.add(change(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_INTRODUCTION, info.getIntroduction()));
            }
            if (info.getNotification() != null) {
                stored.setNotification(info.getNotification());
                changes.add(change(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NOTIFICATION, info.getNotification()));
            }
            if (info.getFaceUrl() != null) {
                stored.setFaceUrl(info.getFaceUrl());
                changes.add(change(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_FACE_URL, info.getFaceUrl()));
            }
            if ((info.modified & 1) != 0) {
                stored.setAllMuted(info.isAllMuted());
                V2TIMGroupChangeInfo c = change(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_SHUT_UP_ALL, null);
                c.setBoolValue(info.isAllMuted());
                changes.add(c);
            }
            if ((info.modified & 2) != 0) {
                stored.setGroupAddOpt(info.getGroupAddOpt());
                V2TIMGroupChangeInfo c = change(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_GROUP_ADD_OPT, null);
                c.setIntValue(info.getGroupAddOpt());
                changes.add(c);
            }
            if ((info.modified & 4) != 0) {
                stored.setGroupApproveOpt(info.getGroupApproveOpt());
                V2TIMGroupChangeInfo c = change(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_GROUP_APPROVE_OPT, null);
                c.setIntValue(info.getGroupApproveOpt());
                changes.add(c);
            }
        }
        V2TIMManager.succeed(callback);
        V2TIMManager.getInstance().notifyGroup(l -> l.onGroupInfoChanged(info.getGroupID(), changes));
    }

    public synchronized void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMGroupInfo> result = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.containsKey(self)) result.add(forSelf(group));
        }
        V2TIMManager.answer(callback, result);
    }

    public void getGroupAttributes(String groupID, List<String> keys, V2TIMValueCallback<Map<String, String>> callback) {
        Map<String, String> result = new HashMap<>();
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null) {
                V2TIMManager.fail(callback, 10010, "group not found");
                return;
            }
            for (Map.Entry<String, String> e : group.attributes.entrySet()) {
                if (keys == null || keys.isEmpty() || keys.contains(e.getKey())) result.put(e.getKey(), e.getValue());
            }
        }
        V2TIMManager.answer(callback, result);
    }

    /**
     * The filter picks members by role, but nextSeq is ignored and every matching member comes
     * back in one result, while the SDK returns members in pages with a sequence for fetching the
     * next page.
     */
    public void getGroupMemberList(String groupID, int filter, long nextSeq,
            V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        V2TIMGroupMemberInfoResult result = new V2TIMGroupMemberInfoResult();
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null) {
                V2TIMManager.fail(callback, 10010, "group not found");
                return;
            }
            for (V2TIMGroupMemberFullInfo m : group.members.values()) {
                if (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL || filter == filterOf(m.getRole())) {
                    result.getMemberInfoList().add(withProfile(m));
                }
            }
        }
        V2TIMManager.answer(callback, result);
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList,
            V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        List<V2TIMGroupMemberFullInfo> result = new ArrayList<>();
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group != null) {
                for (String userID : memberList) {
                    V2TIMGroupMemberFullInfo m = group.members.get(userID);
                    if (m != null) result.add(withProfile(m));
                }
            }
        }
        V2TIMManager.answer(callback, result);
    }

    /** Any member invites (work-group rule); the invited users join at once. */
    public void inviteUserToGroup(String groupID, List<String> userList,
            V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        // Any member may invite into any group here; in the SDK, who may invite depends on the
        // group type.
        String self = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<V2TIMGroupMemberInfo> added = new ArrayList<>();
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null) {
                V2TIMManager.fail(callback, 10010, "group not found");
                return;
            }
            if (!group.members.containsKey(self)) {
                V2TIMManager.fail(callback, 10007, "not a member");
                return;
            }
            for (String userID : userList) {
                if (group.members.putIfAbsent(userID, member(userID, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER)) == null) {
                    added.add(withProfile(group.members.get(userID)));
                }
                results.add(operation(userID));
            }
            group.info.setMemberCount(group.members.size());
        }
        V2TIMManager.answer(callback, results);
        if (!added.isEmpty()) V2TIMManager.getInstance().notifyGroup(l -> l.onMemberInvited(groupID, memberInfo(self), added));
    }

    public void kickGroupMember(String groupID, List<String> memberList, String reason, int duration,
            V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        // The reason and duration arguments, which the SDK uses, have no effect here.
        String self = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<V2TIMGroupMemberInfo> kicked = new ArrayList<>();
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null) {
                V2TIMManager.fail(callback, 10010, "group not found");
                return;
            }
            if (!isManager(group, self)) {
                V2TIMManager.fail(callback, 10007, "no permission");
                return;
            }
            for (String userID : memberList) {
                V2TIMGroupMemberFullInfo removed = userID.equals(group.info.getOwner()) ? null : group.members.remove(userID);
                if (removed != null) kicked.add(withProfile(removed));
                V2TIMGroupMemberOperationResult result = operation(userID);
                if (removed == null) result.setResult(V2TIMGroupMemberOperationResult.OPERATION_RESULT_FAIL);
                results.add(result);
            }
            group.info.setMemberCount(group.members.size());
        }
        V2TIMManager.answer(callback, results);
        if (!kicked.isEmpty()) V2TIMManager.getInstance().notifyGroup(l -> l.onMemberKicked(groupID, memberInfo(self), kicked));
    }

    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        synchronized (this) {
            Group group = groups.get(groupID);
            V2TIMGroupMemberFullInfo m = find(groupID, userID);
            if (m == null) {
                V2TIMManager.fail(callback, 10007, "not a member");
                return;
            }
            if (!isManager(group, V2TIMManager.getInstance().getLoginUser())) {
                V2TIMManager.fail(callback, 10007, "no permission");
                return;
            }
            m.setMuteUntil(seconds <= 0 ? 0 : System.currentTimeMillis() / 1000 + seconds);
        }
        V2TIMManager.succeed(callback);
        V2TIMGroupMemberChangeInfo change = new V2TIMGroupMemberChangeInfo();
        change.setUserID(userID);
        change.setMuteTime(Math.max(seconds, 0));
        V2TIMManager.getInstance().notifyGroup(l -> l.onMemberInfoChanged(groupID, Collections.singletonList(change)));
    }

    /** Only the owner makes or unmakes admins. */
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        V2TIMGroupMemberInfo target;
        synchronized (this) {
            Group group = groups.get(groupID);
            V2TIMGroupMemberFullInfo m = find(groupID, userID);
            if (m == null) {
                V2TIMManager.fail(callback, 10007, "not a member");
                return;
            }
            if (self == null || !self.equals(group.info.getOwner()) || userID.equals(self)
                    || role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER) {
                V2TIMManager.fail(callback, 10007, "no permission");
                return;
            }
            m.setRole(role);
            target = withProfile(m);
        }
        V2TIMManager.succeed(callback);
        List<V2TIMGroupMemberInfo> list = Collections.singletonList(target);
        V2TIMManager.getInstance().notifyGroup(l -> {
            if (role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN) l.onGrantAdministrator(groupID, memberInfo(self), list);
            else l.onRevokeAdministrator(groupID, memberInfo(self), list);
        });
    }

    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        // No role check is made, so any logged-in caller may change any member's name card and
        // custom fields; the SDK lets only the owner or admins change another member's.
        synchronized (this) {
            V2TIMGroupMemberFullInfo m = find(groupID, info.getUserID());
            if (m == null) {
                V2TIMManager.fail(callback, 10007, "not a member");
                return;
            }
            if (info.getNameCard() != null) m.setNameCard(info.getNameCard());
            m.getCustomInfo().putAll(info.getCustomInfo());
        }
        V2TIMManager.succeed(callback);
    }

    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        synchronized (this) {
            Group group = groups.get(groupID);
            V2TIMGroupMemberFullInfo next = find(groupID, userID);
            if (group == null || next == null) {
                V2TIMManager.fail(callback, 10007, "not a member");
                return;
            }
            if (!group.info.getOwner().equals(V2TIMManager.getInstance().getLoginUser())) {
                V2TIMManager.fail(callback, 10007, "no permission");
                return;
            }
            V2TIMGroupMemberFullInfo old = group.members.get(group.info.getOwner());
            if (old != null) old.setRole(V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
            next.setRole(V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER);
            group.info.setOwner(userID);
        }
        V2TIMManager.succeed(callback);
        List<V2TIMGroupChangeInfo> changes = Collections.singletonList(change(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_OWNER, userID));
        V2TIMManager.getInstance().notifyGroup(l -> l.onGroupInfoChanged(groupID, changes));
    }

    /** The join applications of the groups the logged-in user owns or administers. */
    public synchronized void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        // The unread count here is all or nothing: zero once this user has called
        // setGroupApplicationRead, otherwise the whole list, until a new application to a group
        // they manage clears the flag. The SDK counts unread applications one by one.
        String self = V2TIMManager.getInstance().getLoginUser();
        V2TIMGroupApplicationResult result = new V2TIMGroupApplicationResult();
        for (Group group : groups.values()) {
            if (isManager(group, self)) result.getGroupApplicationList().addAll(group.applications);
        }
        result.setUnreadCount(Boolean.TRUE.equals(applicationsRead.get(self)) ? 0 : result.getGroupApplicationList().size());
        V2TIMManager.answer(callback, result);
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        // The reason is dropped here and never reaches the applicant; refusing only deletes the
        // application.
        handleApplication(application, true, callback);
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handleApplication(application, false, callback);
    }

    public synchronized void setGroupApplicationRead(V2TIMCallback callback) {
        applicationsRead.put(V2TIMManager.getInstance().getLoginUser(), true);
        V2TIMManager.succeed(callback);
    }

    /** Searches the groups the logged-in user belongs to. */
    public void searchGroups(V2TIMGroupSearchParam param, V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMGroupInfo> result = new ArrayList<>();
        synchronized (this) {
            for (Group group : groups.values()) {
                if (!group.members.containsKey(self)) continue;
                for (String keyword : param.getKeywordList()) {
                    if ((param.isSearchGroupID() && contains(group.info.getGroupID(), keyword))
                            || (param.isSearchGroupName() && contains(group.info.getGroupName(), keyword))) {
                        result.add(forSelf(group));
                        break;
                    }
                }
            }
        }
        V2TIMManager.answer(callback, result);
    }

    public void searchGroupMembers(V2TIMGroupMemberSearchParam param,
            V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        HashMap<String, List<V2TIMGroupMemberFullInfo>> result = new HashMap<>();
        synchronized (this) {
            for (Group group : groups.values()) {
                if (!group.members.containsKey(self)) continue;
                if (param.getGroupIDList() != null && !param.getGroupIDList().contains(group.info.getGroupID())) continue;
                for (V2TIMGroupMemberFullInfo stored : group.members.values()) {
                    V2TIMGroupMemberFullInfo m = withProfile(stored);
                    for (String keyword : param.getKeywordList()) {
                        if ((param.isSearchMemberUserID() && contains(m.getUserID(), keyword))
                                || (param.isSearchMemberNickName() && contains(m.getNickName(), keyword))
                                || (param.isSearchMemberNameCard() && contains(m.getNameCard(), keyword))
                                || (param.isSearchMemberRemark() && contains(m.getFriendRemark(), keyword))) {
                            result.computeIfAbsent(group.info.getGroupID(), k -> new ArrayList<>()).add(m);
                            break;
                        }
                    }
                }
            }
        }
        V2TIMManager.answer(callback, result);
    }

    void join(String groupID, String userID, String message, V2TIMCallback callback) {
        V2TIMGroupMemberInfo entered;
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null || userID == null) {
                V2TIMManager.fail(callback, 10010, "group not found");
                return;
            }
            if (group.members.containsKey(userID)) {
                V2TIMManager.fail(callback, 10013, "already a member");
                return;
            }
            if (group.info.getGroupAddOpt() == V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID) {
                V2TIMManager.fail(callback, 10007, "the group takes no join requests");
                return;
            }
            if (group.info.getGroupAddOpt() == V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH) {
                V2TIMUserFullInfo profile = V2TIMManager.getInstance().profile(userID);
                V2TIMGroupApplication application = new V2TIMGroupApplication();
                application.setGroupID(groupID);
                application.setFromUser(userID);
                application.setFromUserNickName(profile.getNickName());
                application.setFromUserFaceUrl(profile.getFaceUrl());
                application.setRequestMsg(message);
                application.setAddTime(System.currentTimeMillis() / 1000);
                group.applications.removeIf(a -> userID.equals(a.getFromUser()));
                group.applications.add(application);
                for (V2TIMGroupMemberFullInfo m : group.members.values()) {
                    if (m.getRole() != V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER) applicationsRead.remove(m.getUserID());
                }
                V2TIMManager.succeed(callback);
                return;
            }
            group.members.put(userID, member(userID, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER));
            group.info.setMemberCount(group.members.size());
            entered = withProfile(group.members.get(userID));
        }
        V2TIMManager.succeed(callback);
        V2TIMManager.getInstance().notifyGroup(l -> l.onMemberEnter(groupID, Collections.singletonList(entered)));
    }

    void leave(String groupID, String userID, V2TIMCallback callback) {
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null || userID == null || group.members.remove(userID) == null) {
                V2TIMManager.fail(callback, 10007, "not a member");
                return;
            }
            if (group.members.isEmpty()) groups.remove(groupID);
            else group.info.setMemberCount(group.members.size());
        }
        V2TIMManager.succeed(callback);
        V2TIMManager.getInstance().notifyGroup(l -> l.onQuitFromGroup(groupID));
    }

    void dismiss(String groupID, String userID, V2TIMCallback callback) {
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null) {
                V2TIMManager.fail(callback, 10010, "group not found");
                return;
            }
            if (!group.info.getOwner().equals(userID)) {
                V2TIMManager.fail(callback, 10007, "only the owner dismisses the group");
                return;
            }
            groups.remove(groupID);
        }
        V2TIMManager.succeed(callback);
        V2TIMManager.getInstance().notifyGroup(l -> l.onGroupDismissed(groupID, memberInfo(userID)));
    }

    /** The members a group message reaches, or null for no such group. */
    synchronized List<String> memberIDs(String groupID) {
        Group group = groups.get(groupID);
        return group == null ? null : new ArrayList<>(group.members.keySet());
    }

    /** 0 when the user may send to the group, else the error code: not a member, or muted. */
    synchronized int sendCheck(String groupID, String userID) {
        Group group = groups.get(groupID);
        if (group == null) return 10010;
        V2TIMGroupMemberFullInfo m = group.members.get(userID);
        if (m == null) return 10007;
        boolean muted = m.getMuteUntil() > System.currentTimeMillis() / 1000
                || (group.info.isAllMuted() && m.getRole() == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
        return muted ? 10017 : 0;
    }

    synchronized String groupName(String groupID) {
        Group group = groups.get(groupID);
        return group == null || group.info.getGroupName() == null ? groupID : group.info.getGroupName();
    }

    private void handleApplication(V2TIMGroupApplication application, boolean accept, V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        String groupID = application.getGroupID();
        String userID = application.getFromUser();
        V2TIMGroupMemberInfo entered = null;
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null || !isManager(group, self) || !group.applications.removeIf(a -> a.getFromUser().equals(userID))) {
                V2TIMManager.fail(callback, 10004, "application not found");
                return;
            }
            if (accept && !group.members.containsKey(userID)) {
                group.members.put(userID, member(userID, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER));
                group.info.setMemberCount(group.members.size());
                entered = withProfile(group.members.get(userID));
            }
        }
        V2TIMManager.succeed(callback);
        List<V2TIMGroupMemberInfo> list = entered == null ? null : Collections.singletonList(entered);
        if (list != null) V2TIMManager.getInstance().notifyGroup(l -> l.onMemberEnter(groupID, list));
    }

    private V2TIMGroupInfo forSelf(Group group) {
        // Returns the stored group info itself after writing the logged-in user's role into it, so
        // every caller shares one live object and later changes show through it, unlike the SDK,
        // which builds new info objects for each call.
        V2TIMGroupMemberFullInfo self = group.members.get(V2TIMManager.getInstance().getLoginUser());
        group.info.setRole(self == null ? 0 : self.getRole());
        return group.info;
    }

    private static boolean isManager(Group group, String userID) {
        V2TIMGroupMemberFullInfo m = group == null ? null : group.members.get(userID);
        return m != null && m.getRole() != V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
    }

    private V2TIMGroupMemberFullInfo find(String groupID, String userID) {
        Group group = groups.get(groupID);
        return group == null ? null : group.members.get(userID);
    }

    /** The stored member with the user's current nickname, avatar and, for the logged-in user, friend remark. */
    private static V2TIMGroupMemberFullInfo withProfile(V2TIMGroupMemberFullInfo m) {
        // Writes the fresh profile into the stored member rather than into a copy, so the returned
        // object is the live stored one.
        V2TIMUserFullInfo profile = V2TIMManager.getInstance().profile(m.getUserID());
        m.setNickName(profile.getNickName());
        m.setFaceUrl(profile.getFaceUrl());
        m.setFriendRemark(V2TIMManager.getFriendshipManager().remarkOf(m.getUserID()));
        return m;
    }

    private static V2TIMGroupMemberInfo memberInfo(String userID) {
        V2TIMUserFullInfo profile = V2TIMManager.getInstance().profile(userID);
        V2TIMGroupMemberInfo info = new V2TIMGroupMemberInfo();
        info.setUserID(userID);
        info.setNickName(profile.getNickName());
        info.setFaceUrl(profile.getFaceUrl());
        return info;
    }

    private static V2TIMGroupChangeInfo change(int type, String value) {
        V2TIMGroupChangeInfo change = new V2TIMGroupChangeInfo();
        change.setType(type);
        change.setValue(value);
        return change;
    }

    private static int filterOf(int role) {
        if (role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER) return V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_OWNER;
        if (role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN) return V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ADMIN;
        return V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON;
    }

    private static V2TIMGroupMemberFullInfo member(String userID, int role) {
        V2TIMGroupMemberFullInfo m = new V2TIMGroupMemberFullInfo();
        m.setUserID(userID);
        m.setRole(role);
        m.setJoinTime(System.currentTimeMillis() / 1000);
        return m;
    }

    private static V2TIMGroupMemberOperationResult operation(String userID) {
        V2TIMGroupMemberOperationResult result = new V2TIMGroupMemberOperationResult();
        result.setMemberID(userID);
        result.setResult(V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC);
        return result;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && keyword != null && text.contains(keyword);
    }
}
