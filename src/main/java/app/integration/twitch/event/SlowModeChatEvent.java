package app.integration.twitch.event;

/**
 * Trigger message: the chat's slow mode was switched on (true) or off (false).
 */
public class SlowModeChatEvent extends TwitchEventOption {

    private final boolean enabled;

    public SlowModeChatEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
