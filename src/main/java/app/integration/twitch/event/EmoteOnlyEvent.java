package app.integration.twitch.event;

/**
 * Trigger message: the chat's emote-only mode was switched on (true) or off (false).
 */
public class EmoteOnlyEvent extends TwitchEventOption {

    private final boolean emoteOnly;

    public EmoteOnlyEvent(boolean emoteOnly) {
        this.emoteOnly = emoteOnly;
    }

    public final boolean isEmoteOnly() {
        return emoteOnly;
    }
}
