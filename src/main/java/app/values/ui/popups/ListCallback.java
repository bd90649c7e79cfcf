package app.values.ui.popups;

/**
 * Gets the entry picked in a list popup (the folder path a value is moved to).
 */
public interface ListCallback {
    void onSelected(String path);
}
