package com.xinbida.wukongim;

import android.content.Context;

import com.xinbida.wukongim.manager.CMDManager;
import com.xinbida.wukongim.manager.ChannelManager;
import com.xinbida.wukongim.manager.ChannelMembersManager;
import com.xinbida.wukongim.manager.ConnectionManager;
import com.xinbida.wukongim.manager.ConversationManager;
import com.xinbida.wukongim.manager.MsgManager;

/**
 * Plain stand-in for the IM client SDK's entry: its managers work in process on a local SQLite
 * database of the signed-in account; there is no IM server behind it.
 */
public class WKIM {
    private static final WKIM INSTANCE = new WKIM();
    private final MsgManager msgManager = new MsgManager();
    private final ChannelManager channelManager = new ChannelManager();
    private final ChannelMembersManager channelMembersManager = new ChannelMembersManager();
    private final ConnectionManager connectionManager = new ConnectionManager();
    private final ConversationManager conversationManager = new ConversationManager();
    private final CMDManager cmdManager = new CMDManager();

    public static WKIM getInstance() {
        return INSTANCE;
    }

    /** Opens the account's database; connection() may then connect. */
    public void init(Context context, String uid, String token) {
        WKIMApplication.getInstance().open(context.getApplicationContext(), uid, token);
    }

    public MsgManager getMsgManager() {
        return msgManager;
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public ChannelMembersManager getChannelMembersManager() {
        return channelMembersManager;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }

    public CMDManager getCMDManager() {
        return cmdManager;
    }
}
