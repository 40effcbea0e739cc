package com.tencent.liteav.audio;

import java.util.HashMap;
import java.util.Map;

import stubs.SdkMain;

/**
 * Plain stand-in for the TRTC SDK's audio effect manager: keeps voice changer, reverb, ear monitor
 * and capture volume, and the background music it is asked to play. There is no audio output, so
 * a started piece reports its start and then its completion at once on the main thread.
 */
public class TXAudioEffectManager {
    public enum TXVoiceChangerType {
        TXLiveVoiceChangerType_0, TXLiveVoiceChangerType_1, TXLiveVoiceChangerType_2, TXLiveVoiceChangerType_3,
        TXLiveVoiceChangerType_4, TXLiveVoiceChangerType_5, TXLiveVoiceChangerType_6, TXLiveVoiceChangerType_7,
        TXLiveVoiceChangerType_8, TXLiveVoiceChangerType_9, TXLiveVoiceChangerType_10, TXLiveVoiceChangerType_11
    }

    public enum TXVoiceReverbType {
        TXLiveVoiceReverbType_0, TXLiveVoiceReverbType_1, TXLiveVoiceReverbType_2, TXLiveVoiceReverbType_3,
        TXLiveVoiceReverbType_4, TXLiveVoiceReverbType_5, TXLiveVoiceReverbType_6, TXLiveVoiceReverbType_7
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        public boolean publish;
        public boolean isShortFile;
        public long startTimeMS;
        public long endTimeMS;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    private final Map<Integer, TXMusicPlayObserver> musicObservers = new HashMap<>();
    private TXVoiceChangerType voiceChangerType = TXVoiceChangerType.TXLiveVoiceChangerType_0;
    private TXVoiceReverbType voiceReverbType = TXVoiceReverbType.TXLiveVoiceReverbType_0;
    private boolean voiceEarMonitor;
    private int voiceEarMonitorVolume = 100;
    private int voiceCaptureVolume = 100;

    public void setVoiceChangerType(TXVoiceChangerType type) {
        voiceChangerType = type;
    }

    public void setVoiceReverbType(TXVoiceReverbType type) {
        voiceReverbType = type;
    }

    public void enableVoiceEarMonitor(boolean enable) {
        voiceEarMonitor = enable;
    }

    public void setVoiceEarMonitorVolume(int volume) {
        voiceEarMonitorVolume = volume;
    }

    public void setVoiceCaptureVolume(int volume) {
        voiceCaptureVolume = volume;
    }

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        if (observer == null) musicObservers.remove(id);
        else musicObservers.put(id, observer);
    }

    public void startPlayMusic(AudioMusicParam param) {
        final TXMusicPlayObserver observer = musicObservers.get(param.id);
        if (observer != null) {
            SdkMain.post(() -> {
                observer.onStart(param.id, 0);
                observer.onComplete(param.id, 0);
            });
        }
    }

    public void pausePlayMusic(int id) {
    }

    public void resumePlayMusic(int id) {
    }

    public void stopPlayMusic(int id) {
    }

    public void seekMusicToPosInMS(int id, int pts) {
    }

    public void setMusicPitch(int id, float pitch) {
    }

    public void setMusicPlayoutVolume(int id, int volume) {
    }

    public void setMusicPublishVolume(int id, int volume) {
    }

    public TXVoiceChangerType getVoiceChangerType() {
        return voiceChangerType;
    }

    public TXVoiceReverbType getVoiceReverbType() {
        return voiceReverbType;
    }

    public boolean isVoiceEarMonitorEnabled() {
        return voiceEarMonitor;
    }

    public int getVoiceEarMonitorVolume() {
        return voiceEarMonitorVolume;
    }

    public int getVoiceCaptureVolume() {
        return voiceCaptureVolume;
    }
}
