/*
 * Background thread that waits one second and then asks the owning callback's session to
 * reconnect.
 */
package app.meeting;

import android.util.Log;

public final class ReconnectThread extends Thread {
    public final RtcConnectCallback owner;

    public ReconnectThread(RtcConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        super.run();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.e("P2PDataProvider", "重连异常");
        }
        // Also runs if the sleep was interrupted, so the reconnect then comes early rather than
        // never.
        this.owner.session.reconnect();
    }
}
