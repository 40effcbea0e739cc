package com.chat.uikit.moments;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unread moment notifications and the moments switch, shared by the moments screens and the home
 * entry. Listeners are kept by tag; a tag registered again replaces its listener.
 */
public class MomentsBadgeManager {
    /** The app server's message when moments are switched off for the account. */
    static final String DISABLED_MESSAGE = "朋友圈功能未开启";

    public interface BadgeListener {
        /** false when the server turned moments off: screens close. */
        void onEnabledChanged(boolean enabled);

        /** Moments changed elsewhere (a post published, the profile edited): reload. */
        default void onRefresh() {
        }

        default void onUnreadChanged(int count) {
        }
    }

    private static final MomentsBadgeManager INSTANCE = new MomentsBadgeManager();
    private final Map<String, BadgeListener> listeners = new LinkedHashMap<>();
    private boolean enabled = true;
    private boolean foreground;
    private int unread;

    public static MomentsBadgeManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(String tag, BadgeListener listener) {
        listeners.put(tag, listener);
    }

    public void unregisterListener(String tag) {
        listeners.remove(tag);
    }

    public int getUnreadCount() {
        return unread;
    }

    /** Whether the notifications list is on screen; new notifications then reload it. */
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void fetchUnread() {
        MomentsRepository.getInstance().getUnread((code, message, data) -> {
            if (code != 200 || data == null) {
                handleError(message);
                return;
            }
            setEnabled(true);
            boolean more = data.count > unread;
            unread = data.count;
            for (BadgeListener listener : new ArrayList<>(listeners.values())) listener.onUnreadChanged(unread);
            if (foreground && more) dispatchRefresh();
        });
    }

    public void dispatchRefresh() {
        for (BadgeListener listener : new ArrayList<>(listeners.values())) listener.onRefresh();
    }

    /** A request failed: the server's switched-off message turns moments off everywhere. */
    public void handleError(String message) {
        if (DISABLED_MESSAGE.equals(message)) setEnabled(false);
    }

    private void setEnabled(boolean value) {
        if (enabled == value) return;
        enabled = value;
        for (BadgeListener listener : new ArrayList<>(listeners.values())) listener.onEnabledChanged(value);
    }
}
