package app.core.action;

/**
 * Told the text of the action palette's search field each time it changes.
 */
public interface SearchListener {
    void onSearchChanged(String text);
}
