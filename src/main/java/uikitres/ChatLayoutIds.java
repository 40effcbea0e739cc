package uikitres;

import com.sylavio.com.R;

/** Layout ids of the chat kit's data bindings. */
public final class ChatLayoutIds {
    public static final int act_chat_layout = R.layout.act_chat_layout;
}
