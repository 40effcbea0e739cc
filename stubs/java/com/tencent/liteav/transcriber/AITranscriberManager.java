package com.tencent.liteav.transcriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.SdkMain;

/**
 * Plain stand-in for the TRTC SDK's real-time transcriber. No transcription robot can be reached,
 * so a start request reports an error to the listeners on the main thread and a stop reports
 * that the transcriber stopped.
 */
public class AITranscriberManager {
    public static class TranscriberParams {
        public String sourceLanguage = "";
        public List<String> translationLanguages = new ArrayList<>();
    }

    public static class TranscriberMessage {
        public String segmentId = "";
        public String speakerUserId = "";
        public String sourceText = "";
        public Map<String, String> translationTexts = new HashMap<>();
        public long timestamp;
        public boolean isCompleted;
    }

    public interface AITranscriberListener {
        void onRealtimeTranscriberStarted(String roomId, String transcriberRobotId);

        void onRealtimeTranscriberStopped(String roomId, String transcriberRobotId, int reason);

        void onRealtimeTranscriberError(String roomId, String transcriberRobotId, int errorCode, String errorInfo);

        void onReceiveTranscriberMessage(String roomId, TranscriberMessage message);
    }

    private final List<AITranscriberListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(AITranscriberListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(AITranscriberListener listener) {
        listeners.remove(listener);
    }

    public void startRealtimeTranscriber(TranscriberParams params) {
        SdkMain.post(() -> {
            for (AITranscriberListener listener : listeners) {
                listener.onRealtimeTranscriberError("", "", -1, "transcription service unavailable");
            }
        });
    }

    public void stopRealtimeTranscriber(String transcriberRobotId) {
        SdkMain.post(() -> {
            for (AITranscriberListener listener : listeners) {
                listener.onRealtimeTranscriberStopped("", transcriberRobotId, 0);
            }
        });
    }
}
