/*
 * Timer task that adds one second to the manager's elapsed time on each run. It formats the total
 * as minutes and seconds and passes both to every registered tick listener.
 */
package app.meeting;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import event.TickListener;

public final class TimerTick extends TimerTask {
    public final CallManager owner;

    public TimerTick(CallManager manager) {
        this.owner = manager;
    }

    @Override
    public final void run() {
        CallManager manager = this.owner;
        // Each run adds 1000 ms whatever the real interval, so the display is accurate only if the
        // task runs once per second.
        long elapsed = manager.elapsed + 1000;
        manager.elapsed = elapsed;
        long seconds = elapsed / 1000;
        long minutes = seconds / 60;
        long rest = seconds % 60;
        // Elapsed call time as mm:ss.
        String str = (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":" + (rest < 10 ? "0" + rest : String.valueOf(rest));
        // Skipped when the listener map is null or empty.
        if (this.owner.tickListeners != null && this.owner.tickListeners.size() > 0) {
            Iterator it = this.owner.tickListeners.entrySet().iterator();
            while (it.hasNext()) {
                ((TickListener) ((Map.Entry) it.next()).getValue()).onTick(elapsed, str);
            }
        }
    }
}
