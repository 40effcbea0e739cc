package rtc;

/** One step run by the call code. */
public interface Action {
    void execute();
}
