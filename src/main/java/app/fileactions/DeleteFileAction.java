package app.fileactions;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.tagedit.FilePathField;
import app.core.tagedit.FilePathListener;
import app.core.tagedit.PickerTextField;
import app.core.utilities.Pref;
import app.core.theme.ColorScheme;
import app.core.log.Logger;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.awt.Color;
import java.io.File;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import org.json.JSONObject;

/**
 * Deletes one file at a path that may contain variables. Paths are resolved against the event data
 * at run time.
 */
public class DeleteFileAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /* Declarations */
    private String filePath = "";
    /* UI Declarations */
    FilePathField filePathPicker;
    private PickerTextField filePathInput;

    public DeleteFileAction() {
        super();
        ChangeListener<String> filePathListener =
                (observ, oldValue, newValue) -> {
                    // listen to input value change
                    if (!oldValue.equalsIgnoreCase(newValue)) {
                        String inputText = (String) newValue;
                        filePath = (String) newValue;
                    }
                };
        putAttribute("link_ref", "delete_file");
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final String getType() {
        return "DELETE_FILE";
    }

    @Override
    public final void execute(StringStore evtData) {
        // Resolved with the event data. The log message below resolves it again with the same
        // data.
        File f = new File(resolveFilePath(evtData));
        // Only an existing path is deleted. A missing one is logged instead.
        if (f.exists()) {
            f.delete();
        } else {
            Logger.getInstance()
                    .logError(
                            "Actions",
                            "File ("
                                    + resolveFilePath(evtData)
                                    + ") does not exist. Cannot delete file.");
        }
    }

    @Override
    public final String toJsonString() {
        return this.toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject root = new JSONObject();
        root.put("KEY_TYPE", this.getType());
        root.put("kIEn", isEnabled());
        root.put("KEY_FP", this.filePath);
        return root;
    }

    @Override
    public final void fromJson(String jsonString) {
        JSONObject root = new JSONObject(jsonString);
        if (root.has("KEY_FP")) {
            this.filePath = root.getString("KEY_FP");
        }
        if (root.has("kIEn")) {
            setEnabled(root.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "Delete file";
    }

    /**
     * Returns the path resolved without event data, so it is what display names show, not
     * necessarily what execute deletes.
     */
    @Override
    public final String getRawName() {
        return resolveFilePath((StringStore) null);
    }

    public final String resolveFilePath(StringStore src) {
        return VariableResolver.resolve(filePath, src);
    }

    public final void setFilePath(String text) {
        this.filePath = text;
    }

    @Override
    public final Color getThemeColor() {
        return ColorScheme.ColorPalette.getColor(6);
    }

    @Override
    public final Color getAccentColor() {
        return ColorScheme.ColorPalette.getShade(6);
    }

    @Override
    public final Pane buildPane(
            int buttonHeight,
            int topMargin,
            int bottomMargin,
            int commonRadius,
            int commonBottomRadius) {
        var self = this;
        String tC = ColorUtil.toHexString(getThemeColor());
        String aC = ColorUtil.toHexString(getAccentColor());
        // Built once. Later calls return the cached container and ignore the new sizes and radii.
        if (container != null) return container;
        container = new HBox(0.0d);

        /* Label */
        Label deleteFileLabel = new Label(Messages.get("DeleteFileAction.prefix_file"));
        deleteFileLabel.setStyle(
                "-fx-background-color: "
                        + tC
                        + ";"
                        + "-fx-background-radius: "
                        + commonRadius
                        + " 0 0 "
                        + commonBottomRadius
                        + ";"
                        + "-fx-pref-height: 36px;"
                        + "-fx-padding: 0 0 0 20;"
                        + "-fx-text-fill: #ffffff;");
        container.getChildren().add(deleteFileLabel);

        /* Filepath input box */
        StackPane filePathBox = new StackPane();
        filePathBox.setStyle(
                "-fx-background-color: "
                        + tC
                        + ";"
                        + "\t-fx-pref-height: 36px;"
                        + "-fx-padding: 0 10 0 10;"
                        + "-fx-background-radius: 0 10 10 0;"
                        + "-fx-text-fill: #ffffff;");
        // Simple mode stores the path through the FilePathField callback. The other mode uses a
        // text-field listener plus the browse handler.
        if (Pref.getInstance().isSimpleMode()) {
            this.filePathPicker =
                    new FilePathField(
                            new FilePathListener() {

                                @Override
                                public void onPathChanged(String path) {
                                    self.setFilePath(path);
                                }

                                @Override
                                public void onBrowse(FilePathField instance) {
                                    FileChooser chooser = new FileChooser();
                                    chooser.setTitle("Open file");
                                    chooser.getExtensionFilters()
                                            .addAll(
                                                    new ExtensionFilter(
                                                            "All files", "*.*"));
                                    String dir = Pref.getInstance().getLastDirectory();
                                    // The remembered directory is used only if it is non-empty and
                                    // still exists on disk.
                                    if (dir.length() > 0) {
                                        File fDir = new File(dir);
                                        if (fDir.exists()) {
                                            chooser.setInitialDirectory(fDir);
                                        }
                                    }
                                    File file = chooser.showOpenDialog(null);
                                    if (file != null) {
                                        filePathPicker.setText(file.getAbsolutePath());
                                        self.setFilePath(file.getAbsolutePath());
                                        // A root path has no parent, so the remembered directory
                                        // is kept.
                                        if (file.getParent() != null) {
                                            Pref.getInstance()
                                                    .setLastDirectory(file.getParent());
                                        }
                                    }
                                }
                            },
                            "...");
            filePathPicker.setColors(aC, tC);
            filePathPicker.setText(filePath);
            StackPane.setAlignment(this.filePathPicker, Pos.TOP_CENTER);
            StackPane.setMargin(
                    this.filePathPicker, new Insets(6.0, 0.0, 6.0, 0.0));
            filePathBox.getChildren().add(filePathPicker);
        } else {
            filePathInput =
                    new PickerTextField(
                            event -> {
                                FileChooser chooser = new FileChooser();
                                chooser.setTitle("Open file");
                                chooser.getExtensionFilters()
                                        .addAll(new ExtensionFilter("All files", "*.*"));
                                String dir = Pref.getInstance().getLastDirectory();
                                if (dir.length() > 0) {
                                    File fDir = new File(dir);
                                    if (fDir.exists()) {
                                        chooser.setInitialDirectory(fDir);
                                    }
                                }
                                File file = chooser.showOpenDialog(null);
                                if (file != null) {
                                    filePathInput.setText(file.getAbsolutePath());
                                    self.filePath = file.getAbsolutePath();
                                    if (file.getParent() != null) {
                                        Pref.getInstance().setLastDirectory(file.getParent());
                                    }
                                }
                            },
                            "...");
            filePathInput.setText(filePath);
            filePathInput
                    .getTextField()
                    .textProperty()
                    .addListener(
                            (observ, oldValue, newValue) -> {
                                // listen to input value change
                                if (!oldValue.equals(newValue)) {
                                    String inputText = newValue;
                                    self.filePath = inputText;
                                    filePathInput.resizeField();
                                }
                            });
            filePathInput.setColors(aC, tC);
            StackPane.setAlignment(filePathInput, Pos.TOP_CENTER);
            StackPane.setMargin(filePathInput, new Insets(6.0, 0, 6.0, 0));
            // Resize is deferred to a later pulse so it measures the text once the field is laid
            // out.
            Platform.runLater(
                    new Runnable() {
                        @Override
                        public void run() {
                            filePathInput.resizeField();
                        }
                    });

            filePathBox.getChildren().add(filePathInput);
        }

        container.getChildren().add(filePathBox);

        /* Set margins for panes and labels */
        HBox.setMargin(
                deleteFileLabel,
                new Insets(topMargin, 0.0d, bottomMargin, 0.0d));
        HBox.setMargin(
                filePathBox, new Insets(topMargin, 0.0d, bottomMargin, 0.0d));

        return container;
    }
}
