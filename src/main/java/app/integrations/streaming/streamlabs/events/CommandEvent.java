package app.integrations.streaming.streamlabs.events;

/**
 * Bus message: a ready JSON-RPC line to write to Streamlabs Desktop as it is.
 */
public final class CommandEvent {
    public final String message;

    public CommandEvent(String message) {
        this.message = message;
    }
}
