package com.chat.base.entity;

/** The logged-in user's profile. */
public class UserInfoEntity {
    public String uid;
    public String name;
    public String username;
    public String phone;
}
