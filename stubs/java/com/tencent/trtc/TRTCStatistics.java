package com.tencent.trtc;

import java.util.ArrayList;

/**
 * Plain stand-in for the TRTC SDK's statistics snapshot (see TRTCCloudDef for why the SDK itself
 * is not used): the fields the project's code reads.
 */
public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
    public ArrayList<TRTCLocalStatistics> localArray = new ArrayList<>();
    public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class TRTCLocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioBitrate;
    }

    public static class TRTCRemoteStatistics {
        public String userId;
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int point2PointDelay;
        public int jitterBufferDelay;
        public int remoteNetworkUplinkLoss;
        public int remoteNetworkRTT;
    }
}
