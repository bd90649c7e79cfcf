package app.core.pages.dialogs;

import app.frames.Messages;

/**
 * Lets the user pick a page folder to remove (the pages directory itself cannot be removed).
 */
public final class RemoveFolderDialog extends FolderPickerDialog {

    private final RemoveFolderListener listener;

    public RemoveFolderDialog(int width, int height, RemoveFolderListener listener) {
        super(width, height, Messages.getString("Pages.remove_folder_select_folder"), Messages.getString("Pages.remove_folder"));
        this.listener = listener;
    }

    @Override
    void onChosen(String folderPath) {
        if (folderPath.isEmpty()) {
            return;
        }
        listener.onRemove(folderPath);
    }
}
