/*
 * Call constants, enums and plain public-field data classes; CallParams starts with a timeout of
 * 30, and records and extra info start at Unknown or None.
 */
package com.tencent.cloud.tuikit.engine.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.List;

/** Plain stand-in for the TUICallEngine SDK's definitions (media types, end reasons, records, params). */
public class TUICallDefine {
    public static final int ERROR_REQUEST_REFUSED = -1201;

    public enum MediaType {
        Unknown, Audio, Video
    }

    public enum Role {
        None, Caller, Called
    }

    public enum Status {
        None, Waiting, Accept
    }

    public enum CallEndReason {
        Unknown, Hangup, Reject, NoResponse, Offline, LineBusy, Canceled, OtherDeviceAccepted,
        OtherDeviceReject, EndByServer
    }

    public static class CallObserverExtraInfo {
        public TUICommonDefine.RoomId roomId;
        public Role role = Role.None;
        public String userData;
        public String chatGroupId;
    }

    public static class CallParams {
        public TUICommonDefine.RoomId roomId;
        public int timeout = 30;
        public String userData;
        public String chatGroupId;
    }

    public static class RecentCallsFilter {
        public long begin;
        public long end;
        public CallRecords.Result result;
    }

    public static class CallRecords {
        public enum Result {
            Unknown, Missed, Incoming, Outgoing
        }

        public String callId;
        public String inviter;
        public List<String> inviteList;
        public MediaType mediaType = MediaType.Unknown;
        public Result result = Result.Unknown;
        public String groupId;
        public long beginTime;
        public long totalTime;
    }
}
