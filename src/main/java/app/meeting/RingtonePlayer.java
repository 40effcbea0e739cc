/*
 * Plays an asset sound through one MediaPlayer at a time. play first stops the current player,
 * then builds a new one from the asset and prepares it asynchronously. The new player starts only
 * if it is still current when it becomes ready. stop detaches and releases the current player, and
 * reset does the same through stop.
 */
package app.meeting;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public final class RingtonePlayer {
    public MediaPlayer mediaPlayer;

    public synchronized void stop() {
        if (this.mediaPlayer != null) {
            MediaPlayer toStop = this.mediaPlayer;
            // The field is cleared and the prepared listener removed first, so a player still
            // preparing never starts after stop.
            this.mediaPlayer = null;
            toStop.setOnPreparedListener(null);
            // stop can throw IllegalStateException on a player that never finished preparing; this
            // is ignored so release still runs.
            try {
                toStop.stop();
            } catch (IllegalStateException e) {
            }
            toStop.release();
        }
    }

    /** Ends whatever plays, as stop does, and leaves the player ready for the next tone. */
    public void reset() {
        stop();
    }

    public synchronized void play(Context context, String assetName, boolean looping) {
        stop();
        MediaPlayer toStart = new MediaPlayer();
        this.mediaPlayer = toStart;
        try {
            try (AssetFileDescriptor openFd = context.getResources().getAssets().openFd(assetName)) {
                toStart.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
            }
            toStart.setLooping(looping);
            // Start only if this player is still the current one; otherwise discard it.
            toStart.setOnPreparedListener(prepared -> {
                // A later play or stop replaces the field, so an outdated player that finishes
                // preparing is released instead of started.
                if (this.mediaPlayer == prepared) {
                    prepared.start();
                    return;
                }
                prepared.release();
            });
            toStart.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // The field is cleared only if it still points at the failed player, so no half-built
            // player stays current.
            MediaPlayer current = this.mediaPlayer;
            if (current == toStart) {
                this.mediaPlayer = null;
            }
            toStart.release();
        }
    }
}
