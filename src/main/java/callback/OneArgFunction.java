package callback;

/**
 * A callback that takes one text argument and returns nothing.
 */
public interface OneArgFunction {
    void invoke(String value);
}
