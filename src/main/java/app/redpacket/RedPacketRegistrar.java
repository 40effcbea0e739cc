package app.redpacket;

import com.chat.base.msgitem.CallViewController;
import com.sylavio.com.redpacket.RedPacketChatProvider;
import com.xinbida.wukongim.WKIM;

/**
 * Registers the red packet message content and its chat item provider.
 *
 * <p>Repeated calls to {@link #register()} are no-ops.</p>
 */
public final class RedPacketRegistrar {

    public static final RedPacketRegistrar INSTANCE = new RedPacketRegistrar();

    private RedPacketRegistrar() {
    }

    /**
     * Static, so the guard covers the whole process, not just INSTANCE.
     */
    private static boolean registered = false;

    public final void register() {
        if (registered) return;
        // Register RedPacketMessage for messages of type 21.
        WKIM.getInstance().getMsgManager().registerContentMsg(RedPacketMessage.class);

        // Register the chat item provider for type 21 messages.
        CallViewController.getInstance().register(21, new RedPacketChatProvider());
        // Set only after both registrations return, so a thrown call leaves it false and a later
        // call retries.
        registered = true;
    }
}
