package com.chat.groupmanage.entity;

/** A choice of how long a member is muted; isChecked marks the chosen one. */
public class ForbiddenTime {
    public String text;
    public boolean isChecked;
}
