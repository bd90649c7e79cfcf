package app.integration.twitch.event;

/**
 * Trigger message for a received whisper: the sender's display name.
 */
public class WhisperEvent extends TwitchEventOption {

    private final String sender;

    public WhisperEvent(String sender) {
        this.sender = sender;
    }

    public final String getSender() {
        return sender;
    }
}
