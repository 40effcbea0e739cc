/*
 * Holds the single process-wide RingtonePlayer, created when this class first loads.
 */
package app.meeting;

public abstract class PlayerHolder {
    public static final RingtonePlayer player = new RingtonePlayer();
}
