package app.actions.xsplit.events;

/**
 * Bus event: toggle the visibility of the XSplit source with this id (TP040).
 */
public final class SourceToggleEvent {
    private final String source;

    public SourceToggleEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
