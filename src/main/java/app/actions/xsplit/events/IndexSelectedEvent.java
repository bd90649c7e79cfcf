package app.actions.xsplit.events;

/**
 * Bus event: set the XSplit speaker volume (TP102).
 */
public final class IndexSelectedEvent {
    private final int volume;

    public IndexSelectedEvent(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }
}
