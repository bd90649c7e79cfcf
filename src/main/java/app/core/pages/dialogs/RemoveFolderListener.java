package app.core.pages.dialogs;

/**
 * Receives the folder the remove-folder dialog chose for removal.
 */
public interface RemoveFolderListener {

    void onRemove(String folder);
}
