package app.core.pages.dialogs;

import app.frames.Messages;

/**
 * Lets the user pick the folder the current page moves to.
 */
public final class MovePageDialog extends FolderPickerDialog {

    private final MovePageListener listener;

    public MovePageDialog(int width, int height, MovePageListener listener) {
        super(width, height, Messages.getString("Pages.move_page_select_folder"), Messages.getString("Pages.move_page"));
        this.listener = listener;
    }

    @Override
    void onChosen(String folderPath) {
        listener.onMove(folderPath);
    }
}
