package com.chat.rtc.entity;

/** The app server's answer to starting a one-to-one call: the call and the room both sides enter. */
public class RtcCallInvite {
    public String call_id;
    public String room_id;
}
