package app.actions.xsplit.events;

/**
 * Bus event: XSplit recording command (TP300); mode 1 start, 2 stop, 3 toggle, 4 pause, 5 resume.
 */
public final class RecordingStateEvent {
    private final int state;

    public RecordingStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
