package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for the IM SDK's group manager: the groups this client created or joined, with
 * their members and attributes, in memory. With no IM server there are no join applications and
 * no one else in a group until invited.
 */
public class V2TIMGroupManager {
    private static final class Group {
        final V2TIMGroupInfo info;
        final Map<String, V2TIMGroupMemberFullInfo> members = new LinkedHashMap<>();
        final Map<String, String> attributes = new HashMap<>();

        Group(V2TIMGroupInfo info) {
            this.info = info;
        }
    }

    private final Map<String, Group> groups = new LinkedHashMap<>();

    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList,
            V2TIMValueCallback<String> callback) {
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
                    result.setGroupInfo(group.info);
                }
                results.add(result);
            }
        }
        V2TIMManager.answer(callback, results);
    }

    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        synchronized (this) {
            Group group = groups.get(info.getGroupID());
            if (group == null) {
                V2TIMManager.fail(callback, 10010, "group not found");
                return;
            }
            V2TIMGroupInfo stored = group.info;
            if (info.getGroupName() != null) stored.setGroupName(info.getGroupName());
            if (info.getNotification() != null) stored.setNotification(info.getNotification());
            if (info.getIntroduction() != null) stored.setIntroduction(info.getIntroduction());
            if (info.getFaceUrl() != null) stored.setFaceUrl(info.getFaceUrl());
            stored.setAllMuted(info.isAllMuted());
            stored.setGroupAddOpt(info.getGroupAddOpt());
            stored.setGroupApproveOpt(info.getGroupApproveOpt());
        }
        V2TIMManager.succeed(callback);
    }

    public synchronized void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        List<V2TIMGroupInfo> result = new ArrayList<>();
        for (Group group : groups.values()) result.add(group.info);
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
                    result.getMemberInfoList().add(m);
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
                    if (m != null) result.add(m);
                }
            }
        }
        V2TIMManager.answer(callback, result);
    }

    public void inviteUserToGroup(String groupID, List<String> userList,
            V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null) {
                V2TIMManager.fail(callback, 10010, "group not found");
                return;
            }
            for (String userID : userList) {
                group.members.putIfAbsent(userID, member(userID, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER));
                results.add(operation(userID));
            }
            group.info.setMemberCount(group.members.size());
        }
        V2TIMManager.answer(callback, results);
    }

    public void kickGroupMember(String groupID, List<String> memberList, String reason, int duration,
            V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null) {
                V2TIMManager.fail(callback, 10010, "group not found");
                return;
            }
            for (String userID : memberList) {
                group.members.remove(userID);
                results.add(operation(userID));
            }
            group.info.setMemberCount(group.members.size());
        }
        V2TIMManager.answer(callback, results);
    }

    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        synchronized (this) {
            V2TIMGroupMemberFullInfo m = find(groupID, userID);
            if (m == null) {
                V2TIMManager.fail(callback, 10007, "not a member");
                return;
            }
            m.setMuteUntil(seconds <= 0 ? 0 : System.currentTimeMillis() / 1000 + seconds);
        }
        V2TIMManager.succeed(callback);
    }

    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        synchronized (this) {
            V2TIMGroupMemberFullInfo m = find(groupID, userID);
            if (m == null) {
                V2TIMManager.fail(callback, 10007, "not a member");
                return;
            }
            m.setRole(role);
        }
        V2TIMManager.succeed(callback);
    }

    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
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
            V2TIMGroupMemberFullInfo old = group.members.get(group.info.getOwner());
            if (old != null) old.setRole(V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
            next.setRole(V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER);
            group.info.setOwner(userID);
        }
        V2TIMManager.succeed(callback);
    }

    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        V2TIMManager.answer(callback, new V2TIMGroupApplicationResult());
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        V2TIMManager.fail(callback, 10004, "application not found");
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        V2TIMManager.fail(callback, 10004, "application not found");
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        V2TIMManager.succeed(callback);
    }

    public void searchGroups(V2TIMGroupSearchParam param, V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        List<V2TIMGroupInfo> result = new ArrayList<>();
        synchronized (this) {
            for (Group group : groups.values()) {
                for (String keyword : param.getKeywordList()) {
                    if ((param.isSearchGroupID() && contains(group.info.getGroupID(), keyword))
                            || (param.isSearchGroupName() && contains(group.info.getGroupName(), keyword))) {
                        result.add(group.info);
                        break;
                    }
                }
            }
        }
        V2TIMManager.answer(callback, result);
    }

    public void searchGroupMembers(V2TIMGroupMemberSearchParam param,
            V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>> callback) {
        HashMap<String, List<V2TIMGroupMemberFullInfo>> result = new HashMap<>();
        synchronized (this) {
            for (Group group : groups.values()) {
                if (param.getGroupIDList() != null && !param.getGroupIDList().contains(group.info.getGroupID())) continue;
                for (V2TIMGroupMemberFullInfo m : group.members.values()) {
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

    synchronized void join(String groupID, String userID, V2TIMCallback callback) {
        Group group = groups.get(groupID);
        if (group == null || userID == null) {
            V2TIMManager.fail(callback, 10010, "group not found");
            return;
        }
        group.members.putIfAbsent(userID, member(userID, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER));
        group.info.setMemberCount(group.members.size());
        V2TIMManager.succeed(callback);
    }

    synchronized void leave(String groupID, String userID, V2TIMCallback callback) {
        Group group = groups.get(groupID);
        if (group == null || userID == null || group.members.remove(userID) == null) {
            V2TIMManager.fail(callback, 10007, "not a member");
            return;
        }
        if (group.members.isEmpty()) groups.remove(groupID);
        else group.info.setMemberCount(group.members.size());
        V2TIMManager.succeed(callback);
    }

    synchronized void dismiss(String groupID, V2TIMCallback callback) {
        if (groups.remove(groupID) == null) V2TIMManager.fail(callback, 10010, "group not found");
        else V2TIMManager.succeed(callback);
    }

    private V2TIMGroupMemberFullInfo find(String groupID, String userID) {
        Group group = groups.get(groupID);
        return group == null ? null : group.members.get(userID);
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
