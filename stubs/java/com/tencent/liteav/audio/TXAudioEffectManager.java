package com.tencent.liteav.audio;

import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import stubs.SdkMain;

/**
 * Plain stand-in for the TRTC SDK's audio effect manager: keeps voice changer, reverb, ear monitor
 * and capture volume, and plays background music without sound: a piece starts, pauses, resumes,
 * seeks and stops on the main thread's clock, reporting its progress and completion.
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

    /**
     * The voice setters here only store the value for the getters, whereas the TRTC SDK applies
     * the effect or volume to captured audio.
     */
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

    /** A piece being played: where it is, and whether its clock runs. */
    private static final class Piece {
        long position;
        long duration;
        long since;
        boolean playing;
        Runnable tick;
    }

    private final Map<Integer, Piece> pieces = new HashMap<>();

    /**
     * Plays a WAV file (the only format whose length the stand-in reads): it starts, reports its
     * progress every half second of the main thread's clock, and completes at its end. A file it
     * cannot open starts with error -4001, one of another format with -4002.
     */
    public void startPlayMusic(AudioMusicParam param) {
        // Unlike the TRTC SDK, this stub ignores loopCount, startTimeMS and endTimeMS, so a piece
        // always plays once, from 0 to its end.
        stopPlayMusic(param.id);
        long duration = wavLength(param.path);
        TXMusicPlayObserver observer = musicObservers.get(param.id);
        if (duration <= 0) {
            if (observer != null) SdkMain.post(() -> observer.onStart(param.id, duration == 0 ? -4002 : -4001));
            return;
        }
        Piece piece = new Piece();
        piece.duration = duration;
        piece.tick = () -> tick(param.id, piece);
        pieces.put(param.id, piece);
        if (observer != null) SdkMain.post(() -> observer.onStart(param.id, 0));
        resume(piece);
    }

    public void pausePlayMusic(int id) {
        Piece piece = pieces.get(id);
        if (piece == null || !piece.playing) return;
        piece.position += SystemClock.uptimeMillis() - piece.since;
        piece.playing = false;
        SdkMain.cancel(piece.tick);
    }

    public void resumePlayMusic(int id) {
        Piece piece = pieces.get(id);
        if (piece != null && !piece.playing) resume(piece);
    }

    public void stopPlayMusic(int id) {
        Piece piece = pieces.remove(id);
        if (piece != null) SdkMain.cancel(piece.tick);
    }

    public void seekMusicToPosInMS(int id, int pts) {
        Piece piece = pieces.get(id);
        if (piece == null) return;
        piece.position = Math.max(0, Math.min(pts, piece.duration));
        piece.since = SystemClock.uptimeMillis();
        TXMusicPlayObserver observer = musicObservers.get(id);
        long position = piece.position;
        if (observer != null) SdkMain.post(() -> observer.onPlayProgress(id, position, piece.duration));
    }

    private void resume(Piece piece) {
        piece.playing = true;
        piece.since = SystemClock.uptimeMillis();
        SdkMain.postDelayed(piece.tick, 500);
    }

    private void tick(int id, Piece piece) {
        long now = SystemClock.uptimeMillis();
        piece.position = Math.min(piece.duration, piece.position + now - piece.since);
        piece.since = now;
        TXMusicPlayObserver observer = musicObservers.get(id);
        if (observer != null) observer.onPlayProgress(id, piece.position, piece.duration);
        if (piece.position < piece.duration) {
            SdkMain.postDelayed(piece.tick, 500);
            return;
        }
        pieces.remove(id);
        if (observer != null) observer.onComplete(id, 0);
    }

    /** A WAV file's length in ms; 0 for another format, -1 when it cannot be read. */
    private static long wavLength(String path) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 44 || buffer.getInt(0) != 0x46464952 || buffer.getInt(8) != 0x45564157) return 0;
        int byteRate = buffer.getInt(28);
        for (int at = 12; at + 8 <= data.length; at += 8 + buffer.getInt(at + 4)) {
            if (buffer.getInt(at) == 0x61746164) return byteRate <= 0 ? 0 : buffer.getInt(at + 4) * 1000L / byteRate;
        }
        return 0;
    }

    /**
     * Empty in this stub, where the TRTC SDK shifts the music's pitch.
     */
    public void setMusicPitch(int id, float pitch) {
    }

    /**
     * Empty in this stub, where the TRTC SDK sets the music's local playout volume.
     */
    public void setMusicPlayoutVolume(int id, int volume) {
    }

    /**
     * Empty in this stub, where the TRTC SDK sets the volume of the music sent to remote users.
     */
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
