/*
 * Holds two mutable statics shared process-wide: an event timestamp starting at 0 and an index
 * starting at -1.
 */
package app.meeting;

public abstract class Defaults {
    public static long lastEventTime = 0;
    public static int currentIndex = -1;
}
