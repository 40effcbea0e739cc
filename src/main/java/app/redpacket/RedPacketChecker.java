package app.redpacket;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Red packet numbers the current user has opened and found claimed (by them) in this run of the
 * app, so their chat items show as received before the message itself is updated.
 */
public final class RedPacketChecker {
    private static final Set<String> CHECKED = ConcurrentHashMap.newKeySet();

    private RedPacketChecker() {
    }

    public static void markChecked(String redpacketNo) {
        if (redpacketNo != null && !redpacketNo.trim().isEmpty()) CHECKED.add(redpacketNo);
    }

    /** True when the number is blank (nothing left to open) or was marked checked. */
    public static boolean isBlankNo(String redpacketNo) {
        return redpacketNo == null || redpacketNo.trim().isEmpty() || CHECKED.contains(redpacketNo);
    }
}
