/*
 * Holds the single process-wide MeetingSession, created when this class first loads.
 */
package app.meeting;

public abstract class SessionHolder {
    public static final MeetingSession session = new MeetingSession();
}
