package event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one bus between modules, keyed by strings: a key has at most one handler, whose
 * answer invoke returns, and any number of listeners, which post also reaches.
 */
public class EventBus {
    public interface Handler {
        Object invoke(Object param);
    }

    private static final EventBus INSTANCE = new EventBus();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<Handler>> listeners = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public static EventBus get() {
        return INSTANCE;
    }

    /** Sets the handler of a key, replacing an earlier one. */
    public void register(String key, Handler handler) {
        handlers.put(key, handler);
    }

    public void addHandler(String key, Handler handler) {
        register(key, handler);
    }

    /** Adds a listener of a key; the tag names who listens. */
    public void addListener(String tag, String key, Handler listener) {
        listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Calls the key's handler and returns its answer, or null when the key has none. */
    public Object invoke(String key, Object param) {
        Handler handler = handlers.get(key);
        return handler == null ? null : handler.invoke(param);
    }

    public Object obj(String key, Object param) {
        return invoke(key, param);
    }

    /** Reaches the key's handler and every listener of it. */
    public void post(String key, Object param) {
        invoke(key, param);
        for (Handler listener : new ArrayList<>(listeners.getOrDefault(key, new ArrayList<>()))) {
            listener.invoke(param);
        }
    }
}
