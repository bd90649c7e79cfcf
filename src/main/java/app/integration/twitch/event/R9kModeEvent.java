package app.integration.twitch.event;

/**
 * Trigger message: the chat's unique chat (r9k) mode was switched on (true) or off (false).
 */
public class R9kModeEvent extends TwitchEventOption {

    private final boolean enabled;

    public R9kModeEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
