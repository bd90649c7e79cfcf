package app.actions.xsplit.events;

/**
 * Bus event: turn XSplit noise suppression on or off (TP451).
 */
public final class FlagChangedEvent {
    private final boolean state;

    public FlagChangedEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
