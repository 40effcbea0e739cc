package com.chat.security.entity;

/** A device the account is signed in on. */
public class DeviceEntity {
    public String device_name;
    public String device_model;
}
