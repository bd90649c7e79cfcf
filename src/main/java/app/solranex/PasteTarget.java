package app.solranex;

/**
 * The button text pasted into the paste panel: setPending stages it, commit places it on the
 * selected cell of the Pages screen and empties the field. ClipboardManager keeps the last
 * registered one.
 */
public final class PasteTarget {

    private final PasteHost host;
    private String pending = "";

    PasteTarget(PasteHost host) {
        this.host = host;
    }

    public void setPending(String text) {
        this.pending = text == null ? "" : text;
    }

    public String getPending() {
        return pending;
    }

    public void commit() {
        if (pending.isBlank() || host.getScreen() == null) {
            return;
        }
        if (host.getScreen().pasteButton(pending, host.getScreen().grid.getSelected())) {
            host.input.clear();
        }
    }
}
