package app.integration.twitch.event;

/**
 * Trigger message: the chat's followers-only mode was switched on (true) or off (false).
 */
public class FollowersModeEvent extends TwitchEventOption {

    private final boolean enabled;

    public FollowersModeEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
