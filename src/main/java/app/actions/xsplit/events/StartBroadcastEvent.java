package app.actions.xsplit.events;

/**
 * Bus event: start XSplit streaming on this channel (TP200).
 */
public final class StartBroadcastEvent {
    private final String channel;

    public StartBroadcastEvent(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
