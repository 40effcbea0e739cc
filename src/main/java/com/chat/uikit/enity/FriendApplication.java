/*
 * Plain data holder for a friend application record whose public fields map one-to-one to
 * serialized data.
 */
package com.chat.uikit.enity;

/**
 * 好友申请
 */
public class FriendApplication {
    public long id;
    public String uid;
    public String to_uid;
    public String to_name;
    public String token;
    public String remark;
    public int status;
    public String created_at;
    public String updated_at;
}
