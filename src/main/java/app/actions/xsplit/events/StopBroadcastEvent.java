package app.actions.xsplit.events;

/**
 * Bus event: stop XSplit streaming on this channel (TP201).
 */
public final class StopBroadcastEvent {
    private final String channel;

    public StopBroadcastEvent(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
