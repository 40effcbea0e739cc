package app.resources;

/** Layout ids the view bindings inflate, by the bindings' names. */
public final class LayoutIds {
    public static final int caption = R.layout.caption;
    public static final int chatOptions = R.layout.chat_options;
    public static final int registrationForm = R.layout.registration_form;
}
