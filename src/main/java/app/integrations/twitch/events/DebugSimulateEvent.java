package app.integrations.twitch.events;

/**
 * Bus message from the developer tools: a raw PubSub frame the listener handles as if Twitch had
 * sent it.
 */
public class DebugSimulateEvent {

    private final String message;

    public DebugSimulateEvent(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }
}
