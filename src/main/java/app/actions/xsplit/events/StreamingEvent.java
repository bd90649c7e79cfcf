package app.actions.xsplit.events;

/**
 * Bus event: XSplit streaming command on a channel; action 1 start (TP200), 2 stop, 3 toggle
 * (TP201).
 */
public final class StreamingEvent {
    private final int action;
    private final String channel;

    public StreamingEvent(int action, String channel) {
        this.action = action;
        this.channel = channel;
    }

    public int getAction() {
        return action;
    }

    public String getChannel() {
        return channel;
    }
}
