package floatcore;

import floatconfig.FloatConfig;

/**
 * Plain stand-in for the float-window library's creation result (the library is served by no
 * registry): a created window is registered under its tag; either way the window's callback
 * hears the result.
 */
public class FloatCreateListener {
    private final FloatConfig config;
    private final FloatCreator creator;

    public FloatCreateListener(FloatConfig config, FloatCreator creator) {
        this.config = config;
        this.creator = creator;
    }

    public void onCreate(boolean created, String msg) {
        if (created) FloatManager.tags.put(config.tag, creator);
        if (config.callback != null) config.callback.createdResult(created, msg, created ? creator.frameLayout : null);
    }
}
