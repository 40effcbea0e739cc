/*
 * Reports whether red packets are enabled by delegating to AppConfig.isEnabled; INSTANCE carries
 * no state.
 */
package app.redpacket;

public final class RedPacketConfig {

    public static final RedPacketConfig INSTANCE = new RedPacketConfig();

    private RedPacketConfig() {
    }

    public static boolean isEnabled() {
        return com.chat.base.config.AppConfig.isEnabled();
    }
}
