package app.actions.xsplit.events;

/**
 * Bus event: turn XSplit silence detection on or off (TP450).
 */
public final class FlagSetEvent {
    private final boolean state;

    public FlagSetEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
