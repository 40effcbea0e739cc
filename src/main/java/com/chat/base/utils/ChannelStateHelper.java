/*
 * Answers yes/no questions about a chat contact or group member by reading records the WKIM SDK
 * has cached locally. Each check looks up one channel or member record, reads a single field or
 * localExtra entry, and falls back to a fixed default when the record is missing or the lookup
 * throws, so callers never see an exception. The shared instance holds no state of its own, so the
 * checks can be called in any order.
 */
package com.chat.base.utils;

import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;

import java.util.HashMap;

public class ChannelStateHelper {
    private static ChannelStateHelper instance;

    /**
     * Lazy singleton; synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ChannelStateHelper getInstance() {
        if (instance == null) {
            instance = new ChannelStateHelper();
        }
        return instance;
    }


    /**
     * True only when the cached channel of type 1 exists and its localExtra value "be_blacklist"
     * is the Integer 1. A missing channel, a missing map, a value of another type such as Long or
     * String, or a thrown exception all give false.
     */
    public boolean isBlacklisted(String channelId) {
        try {
            WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(channelId,
                    (byte) 1);
            if (channel != null) {
                HashMap localExtra = channel.localExtra;
                if (localExtra != null) {
                    Object blacklistValue = localExtra.get("be_blacklist");
                    if (blacklistValue instanceof Integer) {
                        return (Integer) blacklistValue == 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查用户是否已删除好友
     * @param channelId 频道ID
     * @return true表示用户已删除，false表示正常好友
     */
    public boolean isDeleted(String channelId) {
        // Same lookup as isBlacklisted but on "be_deleted"; a value that is not an Integer, such
        // as 1L, reads as false.
        try {
            WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(channelId,
                    (byte) 1);
            if (channel != null) {
                HashMap localExtra = channel.localExtra;
                if (localExtra != null) {
                    Object deletedValue = localExtra.get("be_deleted");
                    if (deletedValue instanceof Integer) {
                        return (Integer) deletedValue == 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查群成员是否被禁言
     * @param groupNo 群组编号
     * @param memberUid 成员UID
     * @return true表示被禁言，false表示未被禁言
     */
    public boolean isMemberBanned(String groupNo, String memberUid) {
        try {
            WKChannelMember member = WKIM.getInstance().getChannelMembersManager()
                    .getMember(groupNo, (byte) 2, memberUid);
            // A member that is not found, or a failed lookup, reads as not banned.
            if (member != null) {
                // WKChannelMember.status: 2 表示禁言
                return 2 == member.status;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查群成员是否正常存在
     * @param groupNo 群组编号
     * @param memberUid 成员UID
     * @return true表示正常存在，false表示已移除
     */
    public boolean isMemberActive(String groupNo, String memberUid) {
        // The default runs the other way from the other checks: true unless a member is found with
        // isDeleted equal to 1, so an unknown member or a failed lookup counts as active.
        try {
            WKChannelMember member = WKIM.getInstance().getChannelMembersManager()
                    .getMember(groupNo, (byte) 2, memberUid);
            if (member != null && member.isDeleted == 1) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 检查是否不是关注的好友/群组
     * @param channelId 频道ID
     * @return true表示不是关注好友，false表示是好友或未找到
     */
    public boolean isNotFollowed(String channelId) {
        // A channel that is not found returns false, the same as a followed one; only a found
        // channel with follow 0 gives true.
        try {
            WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(channelId,
                    (byte) 1);
            if (channel != null) {
                // WKChannel.follow: 0表示未关注，1表示已关注（friend）
                return 0 == channel.follow;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
