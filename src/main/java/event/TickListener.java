package event;

/** Gets the running call time each second, in milliseconds and as mm:ss. */
public interface TickListener {
    void onTick(long elapsed, String time);
}
