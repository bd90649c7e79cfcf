package app.core.pages.dialogs;

/**
 * Receives the folder the move-page dialog chose for the current page.
 */
public interface MovePageListener {

    void onMove(String directory);
}
