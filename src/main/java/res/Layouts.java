package res;

/** Layouts the databinding package inflates, by its names. */
public final class Layouts {
    public static final int chatList = R.layout.chat_list;
}
