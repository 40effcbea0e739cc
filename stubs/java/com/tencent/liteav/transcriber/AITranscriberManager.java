package com.tencent.liteav.transcriber;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import stubs.SdkMain;

/**
 * Plain stand-in for the TRTC SDK's real-time transcriber. Its transcription service hears only
 * the speech a run feeds it: the text file named by the setting {@code trtc.transcriber.speech}
 * (a Java system property), one sentence a line as "speaker: text". Without it there is no
 * service, and a start reports an error. Once started it reports each sentence as a completed
 * message of its speaker (it translates nothing), then runs until stopped. It also serves the
 * room and call engines' JSON transcription APIs ("aiTranscriberStore.*"), reporting the changes
 * as "aiTranscriberState.*" events. Listeners hear on the main thread.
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

    private static final String NO_SERVICE = "transcription service unavailable";
    private final List<AITranscriberListener> listeners = new CopyOnWriteArrayList<>();
    private int runs;

    public void addListener(AITranscriberListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(AITranscriberListener listener) {
        listeners.remove(listener);
    }

    public void startRealtimeTranscriber(TranscriberParams params) {
        List<String[]> speech = speech();
        String robot = "robot-" + (++runs);
        SdkMain.post(() -> {
            for (AITranscriberListener listener : listeners) {
                if (speech == null) listener.onRealtimeTranscriberError("", robot, -1, NO_SERVICE);
                else listener.onRealtimeTranscriberStarted("", robot);
            }
            if (speech == null) return;
            for (int i = 0; i < speech.size(); i++) {
                TranscriberMessage message = new TranscriberMessage();
                message.segmentId = robot + "-" + i;
                message.speakerUserId = speech.get(i)[0];
                message.sourceText = speech.get(i)[1];
                message.timestamp = System.currentTimeMillis();
                message.isCompleted = true;
                for (AITranscriberListener listener : listeners) listener.onReceiveTranscriberMessage("", message);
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

    /**
     * Serves one engine JSON transcription API of a room; answers null, or why it is refused. A
     * start reports the language, the config, that it runs and each fed sentence as an added
     * message; a stop that it no longer runs; an update the language and config; a volume change
     * the volume.
     */
    public String serve(String api, JSONObject params, String roomId, BiConsumer<String, String> events) throws JSONException {
        String name = api.substring(api.indexOf('.') + 1);
        String kind = name.endsWith("Transcription") ? "Transcription" : "Interpretation";
        switch (name) {
            case "startTranscription":
            case "startInterpretation": {
                List<String[]> speech = speech();
                if (speech == null) return NO_SERVICE;
                configured(params, roomId, kind, events);
                events.accept("aiTranscriberState.on" + kind + "RunningStatusChanged", state(roomId).put("isRunning", true).toString());
                for (int i = 0; i < speech.size(); i++) {
                    JSONObject message = new JSONObject().put("segmentID", roomId + "-" + (++runs)).put("speakerUserID", speech.get(i)[0])
                            .put("sourceText", speech.get(i)[1]).put("timestamp", System.currentTimeMillis()).put("isCompleted", true);
                    events.accept("aiTranscriberState.onRealtimeMessageListChanged",
                            state(roomId).put("changeType", 2).put("message", message).toString());
                }
                return null;
            }
            case "stopTranscription":
            case "stopInterpretation":
                events.accept("aiTranscriberState.on" + kind + "RunningStatusChanged", state(roomId).put("isRunning", false).toString());
                return null;
            case "updateTranscription":
            case "updateInterpretation":
                configured(params, roomId, kind, events);
                return null;
            case "setInterpretationVolume":
                events.accept("aiTranscriberState.onInterpreterVolumeChanged",
                        state(roomId).put("interpretationVolume", params.optInt("volume")).toString());
                return null;
            default:
                return "unsupported api: " + api;
        }
    }

    private static void configured(JSONObject params, String roomId, String kind, BiConsumer<String, String> events) throws JSONException {
        events.accept("aiTranscriberState.onSelfLanguageChanged", state(roomId).put("myLanguage", params.optString("myLanguage")).toString());
        JSONObject config = params.optJSONObject("config");
        events.accept("aiTranscriberState.on" + kind + "ConfigChanged",
                state(roomId).put("config", config == null ? new JSONObject() : config).toString());
    }

    private static JSONObject state(String roomId) throws JSONException {
        return new JSONObject().put("roomID", roomId);
    }

    /** The fed sentences as speaker and text, or null when there is no transcription service. */
    private static List<String[]> speech() {
        String path = System.getProperty("trtc.transcriber.speech");
        if (path == null) return null;
        List<String[]> sentences = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) sentences.add(new String[] {line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
            }
        } catch (IOException e) {
            return null;
        }
        return sentences;
    }
}
