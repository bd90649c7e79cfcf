package app.action;

/**
 * One FAQ entry of an action description, as written after "@faq" in its header.
 */
public final class ActionEntry {
    private final String text;

    public ActionEntry(String text) {
        this.text = text;
    }
}
