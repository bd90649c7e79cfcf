package app.actions.xsplit.events;

/**
 * Bus event: set the XSplit microphone volume (TP103).
 */
public final class IndexChangedEvent {
    private final int volume;

    public IndexChangedEvent(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }
}
