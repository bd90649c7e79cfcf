/*
 * Lets the user pick a directory, starting from the given path. The chosen folder's absolute path
 * is written into the button text field and the plugin value, and its parent is remembered as the
 * last folder used. Cancelling leaves everything unchanged.
 */
package app.plugin;

import app.core.tagedit.ButtonTextField;
import app.core.utilities.Pref;
import app.frames.Messages;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.DirectoryChooser;

/**
 * A class handling Directory open actions
 */
final class FolderChooserHandler implements javafx.event.EventHandler<ActionEvent> {
    private final String path;
    private final ButtonTextField buttonField;
    private final PluginValue value;

    FolderChooserHandler(String path, ButtonTextField buttonField, PluginValue value) {
        this.path = path;
        this.buttonField = buttonField;
        this.value = value;
    }

    @Override
    public void handle(ActionEvent event) {
        DirectoryChooser chooser = new DirectoryChooser();
        File initFolder;
        // A path that does not exist leaves the chooser on its default directory.
        if ((initFolder = new File(this.path)).exists()) {
            chooser.setInitialDirectory(initFolder);
        }
        chooser.setTitle(Messages.getString("AddOpenFolderAction.open_folder_directory_title"));
        File file;
        if ((file = chooser.showDialog(null)) != null) {
            this.buttonField.setText(file.getAbsolutePath());
            // A filesystem root has no parent, so choosing it leaves the remembered folder
            // unchanged; e.g. picking /home/a/music stores /home/a.
            if (file.getParent() != null) {
                Pref.getInstance().setLastFolder(file.getParent());
            }
            this.value.setValue(file.getAbsolutePath());
        }
    }
}
