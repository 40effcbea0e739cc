/*
 * Holds the single process-wide CallManager, which JoinMultiCallback reads for signaling.
 */
package app.meeting;

public abstract class SignalHolder {
    public static final CallManager signal = new CallManager();
}
