package app.fileactions;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.tagedit.AutoSizeTextArea;
import app.core.tagedit.FilePathField;
import app.core.tagedit.FilePathListener;
import app.core.tagedit.PickerTextField;
import app.core.tagedit.TextConsumer;
import app.core.tagedit.ValueInput;
import app.core.utilities.Pref;
import app.core.theme.ColorScheme;
import app.core.log.Logger;
import app.events2.ColorUtil;
import app.events2.Notification;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Appends text to an existing file. It never creates the file: a missing path is logged and
 * nothing is written.
 */
public class AppendToFileAction extends BaseAction {

    /**
     * Filled once in the static block below and read through this public field; the meaning of the
     * numbers is defined by the code that reads it.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /* Declarations */
    private String filePath = "";
    private String textValue = "";

    /* UI Declarations */
    FilePathField filePathPicker;
    private PickerTextField filePathInput;
    private ValueInput textValueInput;
    private AutoSizeTextArea textValueField;
    private Label filePathLabel;
    private Label textValueLabel;
    private StackPane filePathBox;
    private StackPane textValueBox;

    public AppendToFileAction() {
        super();
        putAttribute("link_ref", "append_to_file");
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final void execute(StringStore evtData) {
        File f = new File(VariableResolver.resolve(this.filePath, evtData));
        if (f.exists()) {
            // The text is resolved against the event data. The two-character sequence backslash-n
            // is then turned into the platform line separator, e.g. "a\nb" becomes "a", a newline,
            // "b".
            String tv =
                    VariableResolver.resolve(textValue, evtData)
                            .replace("\\n", System.lineSeparator());
            try {
                // The last argument true opens the file in append mode, so existing content is
                // kept and the text is added as UTF-8.
                FileUtils.writeStringToFile(f, tv, "UTF-8", true);
            } catch (IOException e) {
                Logger.getInstance()
                        .logError(
                                "Actions",
                                "File ("
                                        + getResolvedFilePath()
                                        + ") does not exist. Cannot append to file. (Error code"
                                        + " 2)");
            }
        } else {
            Logger.getInstance()
                    .logError(
                            "Actions",
                            "File ("
                                    + getResolvedFilePath()
                                    + ") does not exist. Cannot append to file.");
        }
    }

    @Override
    public final String toJsonString() {
        return this.toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // These keys must match the ones fromJson reads back. KEY_TYPE is written for whoever
        // picks the action class.
        JSONObject root = new JSONObject();
        root.put("KEY_TYPE", this.getType());
        root.put("kIEn", isEnabled());
        root.put("KEY_FP", this.filePath);
        root.put("KEY_TV", this.textValue);
        return root;
    }

    @Override
    public final void fromJson(String jsonString) {
        JSONObject root = new JSONObject(jsonString);
        if (root.has("KEY_FP")) {
            this.filePath = root.getString("KEY_FP");
        }
        if (root.has("KEY_TV")) {
            this.textValue = root.getString("KEY_TV");
        }
        if (root.has("kIEn")) {
            // If kIEn is present but not a boolean, it reads as enabled.
            setEnabled(root.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        // Shows the resolved path but the raw, unresolved text value.
        return "[" + getDisplayName() + "] in file " + getResolvedFilePath() + " => " + textValue;
    }

    @Override
    public final String getDisplayName() {
        return "Append to file";
    }

    @Override
    public final String getRawName() {
        return filePath;
    }

    /**
     * Resolves variables with no event data, for display.
     */
    public final String getResolvedFilePath() {
        return VariableResolver.resolve(this.filePath, (StringStore) null);
    }

    @Override
    public final String getType() {
        return "APPEND_TO_FILE";
    }

    @Override
    public final Color getThemeColor() {
        return ColorScheme.ColorPalette.getColor(6);
    }

    @Override
    public final Color getAccentColor() {
        return ColorScheme.ColorPalette.getShade(6);
    }

    public final void setFilePath(String text) {
        this.filePath = text;
    }

    public final void setTextValue(String text) {
        this.textValue = text;
    }

    /**
     * Makes both labels and both boxes as tall as the auto-sized text area plus 13 px, e.g. a 40
     * px area gives 53. Only reached from the advanced-mode branch, where textValueField is set.
     */
    private void updateMargins() {
        int tH = textValueField.getComputedHeight() + 13;
        Notification.setControlHeight(filePathLabel, tH);
        Notification.setControlHeight(textValueLabel, tH);
        Notification.setPaneHeight(filePathBox, tH);
        Notification.setPaneHeight(textValueBox, tH);
    }

    @Override
    public final Pane buildPane(
            int buttonHeight,
            int topMargin,
            int bottomMargin,
            int commonRadius,
            int commonBottomRadius) {
        // self lets the anonymous listener classes below reach this action's setters and fields.
        var self = this;
        String tC = ColorUtil.toHexString(getThemeColor());
        String aC = ColorUtil.toHexString(getAccentColor());
        // The pane is built once and cached in container. Later calls return it as it is and
        // ignore the new size and radius arguments.
        if (container != null) return container;
        container = new HBox(0.0d);

        /* Label */
        filePathLabel = new Label(Messages.get("AppendToFileAction.prefix_file"));
        filePathLabel.setStyle(
                "-fx-background-color: "
                        + tC
                        + ";"
                        + "-fx-background-radius: "
                        + commonRadius
                        + " 0 0 "
                        + commonBottomRadius
                        + ";"
                        + "-fx-pref-height: 36px;"
                        + "-fx-padding: 11 0 0 20;"
                        + "-fx-text-fill: #ffffff;");
        container.getChildren().add(filePathLabel);

        /* Filepath input box */
        filePathBox = new StackPane();
        filePathBox.setStyle(
                "-fx-background-color: "
                        + tC
                        + ";"
                        + "\t-fx-pref-height: 36px;"
                        + "-fx-padding: 6 10 0 10;"
                        + "-fx-background-radius: 0 0 0 0;"
                        + "-fx-text-fill: #ffffff;");

        // Simple mode uses FilePathField with a listener callback. The other mode uses
        // PickerTextField and a text-property listener. Both write filePath.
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
                                    // The last directory is used only if it is non-empty and still
                                    // exists. Otherwise the chooser opens at its default location.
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
                                        // Only a non-null parent is stored, so a root path does
                                        // not overwrite the remembered directory.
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
            // Deferred to a later pulse so the field is resized after its text and skin are in
            // place.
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

        /* Text value label */
        textValueLabel = new Label(Messages.get("AppendToFileAction.prefix_text_value"));
        textValueLabel.setStyle(
                "-fx-background-color: "
                        + tC
                        + ";"
                        + "-fx-background-radius: 0 0 0 0; "
                        + "-fx-pref-height: 36px;"
                        + "-fx-padding: 11 0 0 0;"
                        + "-fx-text-fill: #ffffff;");

        container.getChildren().add(textValueLabel);

        /* TextValue input box */
        textValueBox = new StackPane();
        textValueBox.setStyle(
                "-fx-background-color: "
                        + tC
                        + ";"
                        + "\t-fx-pref-height: 36px;"
                        + "-fx-padding: 0 10 0 10;"
                        + "-fx-background-radius: 0 10 10 0;"
                        + "-fx-text-fill: #ffffff;");
        if (Pref.getInstance().isSimpleMode()) {
            textValueInput =
                    new ValueInput(
                            new TextConsumer() {
                                @Override
                                public void accept(String value) {
                                    self.setTextValue(value);
                                }
                            });
            textValueInput.setColors(aC, tC);
            textValueInput.setText(textValue);
            textValueInput.setVisible(true);
            StackPane.setMargin(textValueInput, new Insets(6.0, 0, 6.0, 0));
            textValueBox.getChildren().add(textValueInput);
        } else {

            textValueField = new AutoSizeTextArea();
            textValueField.setColors(aC, tC);
            textValueField
                    .getTextArea()
                    .textProperty()
                    .addListener(
                            (observ, oldValue, newValue) -> {
                                // listen to input value change
                                if (!oldValue.equals(newValue)) {
                                    String inputText = newValue;
                                    self.textValue = inputText;
                                    updateMargins();
                                    updateLink(link);
                                }
                            });
            // Set after the listener is attached, so loading the saved text also runs the height
            // update.
            textValueField.setText(textValue);
            // Scroll bars are hidden and margins recomputed on a later pulse, when the text area's
            // computed height reflects its content.
            Platform.runLater(
                    new Runnable() {
                        @Override
                        public void run() {
                            textValueField.hideScrollBars();
                            updateMargins();
                        }
                    });
            textValueBox.getChildren().add(textValueField);
            StackPane.setMargin(textValueField, new Insets(6.0, 0, 6.0, 0));
        }
        container.getChildren().add(textValueBox);
        /* Set margins for panes and labels */
        HBox.setMargin(
                filePathLabel, new Insets(topMargin, 0.0d, bottomMargin, 0.0d));
        HBox.setMargin(
                textValueLabel, new Insets(topMargin, 0.0d, bottomMargin, 0.0d));
        HBox.setMargin(textValueBox, new Insets(topMargin, 0.0d, bottomMargin, 0.0d));
        HBox.setMargin(
                filePathBox, new Insets(topMargin, 0.0d, bottomMargin, 0.0d));

        return container;
    }
}
