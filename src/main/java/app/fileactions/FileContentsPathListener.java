/*
 * Connects a FilePathField to a FileContentsToStateAction. Typed paths go straight to the action's
 * stored path. Browse opens a file dialog, writes the chosen absolute path into both the action's
 * field and its stored path, and remembers the file's folder in the preferences for the next
 * dialog.
 */
package app.fileactions;

import app.core.utilities.Pref;
import app.core.tagedit.FilePathField;

import java.io.File;

import javafx.stage.FileChooser;

final class FileContentsPathListener implements app.core.tagedit.FilePathListener {

    private FileContentsToStateAction action;

    FileContentsPathListener(FileContentsToStateAction action) {
        this.action = action;
    }

    @Override
    public final void onPathChanged(String newPath) {
        action.setFilePath(newPath);
    }

    @Override
    public final void onBrowse(FilePathField source) {

        // Open FileChooser when browse is clicked
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Open file");

        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All files", "*.*")
        );

        // Set remembered dir
        String lastDir = Pref.getInstance().getLastDirectory();
        // The remembered folder is used only when it is non-empty and still exists on disk;
        // otherwise the dialog opens in its default location.
        if ((!lastDir.isEmpty()) && (new File(lastDir).exists())) {
            fileChooser.setInitialDirectory(new java.io.File(lastDir));
        }

        // A null result means the dialog was cancelled, and then nothing changes.
        File selectedFile = fileChooser.showOpenDialog(null);

        if (selectedFile != null) {

            // Just override
            action.filePathField.setText(selectedFile.getAbsolutePath());
            action.setFilePath(selectedFile.getAbsolutePath());
            if (selectedFile.getParent() != null) {
                Pref.getInstance().setLastDirectory(selectedFile.getParent());
            }

        }

    }
}
