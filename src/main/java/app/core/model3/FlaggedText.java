/*
 * Immutable pair of a text string and a boolean flag, both set once in the constructor.
 */
package app.core.model3;

public final class FlaggedText {
    private String text = "";
    private boolean flagged = false;

    public FlaggedText(String text, boolean flagged) {
        this.text = text;
        this.flagged = flagged;
    }

    public final String getText() {
        return text;
    }

    public final boolean isFlagged() {
        return flagged;
    }
}
