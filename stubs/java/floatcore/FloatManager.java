package floatcore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Plain stand-in for the float-window library's registry (the library is served by no registry): the windows shown, by tag. */
public final class FloatManager {
    public static final Map<String, FloatCreator> tags = new ConcurrentHashMap<>();

    private FloatManager() {
    }
}
