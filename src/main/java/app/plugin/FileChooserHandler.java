/*
 * Opens a file chooser so a file can be picked for a plugin action. The chooser is filtered by the
 * file field's extensions and starts in the last remembered folder. A chosen file's absolute path
 * goes into the optional picker text field and into the plugin value, and the action's setValues
 * is then called with its value list. Cancelling the dialog changes nothing.
 */
package app.plugin;

import app.core.tagedit.PickerTextField;
import app.core.utilities.Pref;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.FileChooser;

/**
 * A class that handles a click on the "open" button when a file has to 
 * be provided.
 */
final class FileChooserHandler implements javafx.event.EventHandler<ActionEvent> {
    private PluginAction action;
    private final FileField fileField;
    private final PickerTextField pickerField;
    private final PluginValue value;

    FileChooserHandler(PluginAction action, FileField fileField, PickerTextField pickerField, PluginValue value) {
        this.action = action;
        this.fileField = fileField;
        this.pickerField = pickerField;
        this.value = value;
    }

    @Override
    public void handle(ActionEvent event) {
        FileChooser chooser;
        (chooser = new FileChooser()).setTitle("Open file");
        // With no extensions configured, a single "All files" filter matching *.* is offered
        // instead.
        if (this.fileField.getExtensions().size() > 0) {
            chooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter[]{new FileChooser.ExtensionFilter("Supported files", this.fileField.getExtensions())});
        } else {
            chooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter[]{new FileChooser.ExtensionFilter("All files", "*.*")});
        }
        String initFolder = Pref.getInstance().getLastFolder();
        // The stored folder is only used when it is non-empty and still exists on disk; otherwise
        // the chooser starts in its own default directory.
        if (!initFolder.isEmpty()) {
            File initFile;
            if ((initFile = new File(initFolder)).exists()) {
                chooser.setInitialDirectory(initFile);
            }
        }
        File file;
        if ((file = chooser.showOpenDialog(null)) != null) {
            // pickerField may be null, in which case only the plugin value is updated.
            if (this.pickerField != null) {
                this.pickerField.setText(file.getAbsolutePath());
            }
            this.value.setValue(file.getAbsolutePath());
            this.action.setValues(this.action.values);
        }
    }
}
