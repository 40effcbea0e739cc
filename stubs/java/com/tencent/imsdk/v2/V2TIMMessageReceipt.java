package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMMessageReceipt: the read receipt of a message. */
public class V2TIMMessageReceipt {
    private String msgID;
    private String userID;
    private boolean isPeerRead;
    private long timestamp;
    private long readCount;
    private long unreadCount;

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isPeerRead() {
        return isPeerRead;
    }

    public void setPeerRead(boolean isPeerRead) {
        this.isPeerRead = isPeerRead;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getReadCount() {
        return readCount;
    }

    public void setReadCount(long readCount) {
        this.readCount = readCount;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }
}
