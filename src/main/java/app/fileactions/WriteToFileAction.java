/*
 * Writes a configured text over an existing file, with variables in both the path and the text
 * resolved against the StringStore passed to execute. The path and the text live in two plain
 * fields. toJsonObject persists them, fromJson restores them and the pane from buildPane edits
 * them. buildPane picks one of two editor pairs from the alternative-editors preference:
 * FilePathField with ValueInput, or PickerTextField with AutoSizeTextArea, and every variant
 * writes edits straight into the fields. Only the text-area variant drives updateMargins, which
 * keeps the labels and the path pane as tall as the text.
 */
package app.fileactions;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.core.tagedit.AutoSizeTextArea;
import app.core.tagedit.FilePathField;
import app.core.tagedit.FilePathListener;
import app.core.tagedit.PickerTextField;
import app.core.tagedit.TextConsumer;
import app.core.tagedit.ValueInput;
import app.core.utilities.Pref;
import app.events2.ColorUtil;
import app.events2.Notification;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class WriteToFileAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Stored unresolved; resolvePath substitutes variables each time it is called.
     */
    private String filePath = "";
    /**
     * Raw text, kept unresolved until execute substitutes its variables.
     */
    private String textValue = "";

    /**
     * Only the link reference is put as an attribute here. The path, the text and the names come
     * from the fields and the overrides below.
     */
    public WriteToFileAction() {
        putAttribute("link_ref", "write_to_file");
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final void execute(StringStore stringStore) {

        // The path is resolved once for the existence check and again inside each log message, so
        // the logged path is the resolved one.
        File f = new File(resolvePath(stringStore));
        if (f.exists()) {
            String textVal = VariableResolver.resolve(this.textValue, stringStore);
            try {
                // Replaces the full content with UTF-8 text; an IOException is logged and not
                // rethrown.
                FileUtils.writeStringToFile(f, textVal, "UTF-8");
            } catch (IOException e) {
                Logger.getInstance().logError("Actions", "File (" + this.resolvePath(stringStore) + ") does not exist. Cannot write to file. (Error code 2)");
            }
        } else {
            // A missing file is logged and left alone, so this action never creates a file.
            Logger.getInstance().logError("Actions", "File (" + this.resolvePath(stringStore) + ") does not exist. Cannot write to file.");
        }
    }

    @Override
    public final String toJsonString() {
        JSONObject jsonValue = toJsonObject();
        return jsonValue.toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject actionValue = new JSONObject();
        // KEY_TYPE is written as a type tag but is not read back by fromJson, while the enabled
        // flag goes under kIEn.
        actionValue.put("KEY_TYPE", "WRITE_TO_FILE");
        actionValue.put("kIEn", isEnabled());
        actionValue.put("KEY_FP", filePath);
        actionValue.put("KEY_TV", textValue);
        return actionValue;
    }

    @Override
    public final void fromJson(String fromStr) {
        JSONObject fromJobj = new JSONObject(fromStr);
        // Each key is optional. An absent key leaves the current field value in place, so a
        // partial JSON only updates what it carries.
        if (fromJobj.has("KEY_FP")) { filePath = fromJobj.getString("KEY_FP"); }
        if (fromJobj.has("KEY_TV")) { textValue = fromJobj.getString("KEY_TV"); }
        // optBoolean falls back to true when the value is not a boolean, so a flag that is present
        // but malformed leaves the action enabled.
        if (fromJobj.has("kIEn")) { setEnabled(fromJobj.optBoolean("kIEn",true)); }
    }


    @Override
    public final String getLegacyName() {
        // For example, path /tmp/a.txt and text hi give "[Write to file] /tmp/a.txt => hi". Both
        // parts are the raw, unresolved values.
        return '[' + getDisplayName() + "] " + filePath + " => " + textValue;
    }
    @Override
    public final String getDisplayName() {
        return  "Write to file";
    }
    @Override
    public final String getRawName() {
        return resolvePath(null);
    }
    public final String resolvePath(StringStore stringStore) {
        return VariableResolver.resolve(filePath,stringStore);
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public final void setTextValue(String textValue) {
        this.textValue = textValue;
    }


    @Override
    public final Color getThemeColor() {
        // Palette slot 6 serves both the theme and the accent colour, and both feed the CSS of
        // every control that buildPane makes.
        return ColorPalette.getThemeColor(6);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.getAccentColor(6);
    }
    /**
     * Each buildPane call replaces these UI references. The ones for the editor variant that was
     * not chosen stay null.
     */
    FilePathField pathPicker = null;
    private ValueInput valueInput = null;
    private PickerTextField pathField = null;
    private AutoSizeTextArea valueText = null;
    private Label prefixLabel = null, valueLabel = null;
    private StackPane pathPane = null, valuePane = null;
    /**
     * Requires valueText, so this must only run after buildPane has taken the AutoSizeTextArea
     * branch; with the alternative editors valueText stays null.
     */
    private void updateMargins() {
        final int contentPadding = 9;
        this.valueText.resize();
        // The labels and the path pane follow the height of the text area
        int textAreaHeight = valueText.getComputedHeight() + (contentPadding*2) - 5;
        // With 9 px padding on each side minus 5, a computed height of 40 gives 40 + 18 - 5 = 53
        // px for both labels and the path pane.
        Notification.setControlHeight(prefixLabel,textAreaHeight);
        Notification.setControlHeight(valueLabel,textAreaHeight);
        Notification.setPaneHeight(pathPane,textAreaHeight);


    }
    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom ,int radiusTopLeft, int radiusBottomLeft) {

        // The listeners below need this action, and inside an anonymous class the keyword this
        // names the listener object instead.
        final WriteToFileAction self = this;

        String strThemeColor = ColorUtil.toCssColor(this.getThemeColor());
        String strAccentColor = ColorUtil.toCssColor(this.getAccentColor());


        // Children are added left to right: prefix label, path pane, value label, value pane.
        HBox rootPane = new HBox(0);
        this.prefixLabel = new Label(Messages.getString("WriteToFileAction.prefix_file"));
        // Only the left corners are rounded, using the caller's radii. The value pane rounds the
        // right end, so the row reads as one bar.
        this.prefixLabel.setStyle(
                "-fx-background-color: " + strThemeColor + ";" +
                        "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + ";" +
                        "-fx-pref-height: 36px;" +
                        "-fx-padding: 11 0 0 20;" +
                        "-fx-text-fill: #ffffff;"
        );

        rootPane.getChildren().add(prefixLabel);

        this.pathPane = new StackPane();
        pathPane.setStyle(
                "-fx-background-color: " + strThemeColor + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 6 10 0 10;" +
                        "-fx-background-radius: 0 0 0 0;" +
                        "-fx-text-fill: #ffffff;"
        );
        // Chooses the path editor; the same preference is read again later to choose the value
        // editor.
        if (Pref.getInstance().useAlternativeEditors()) {
            this.pathPicker = new FilePathField(new FilePathListener() {
                @Override
                public void onPathChanged(String newValue) {
                    // Every typed path change goes straight into filePath.
                    self.setFilePath(newValue);
                }

                @Override
                public void onBrowse(FilePathField filePathPicker) {

                    // Opens in the last used directory when that still exists, otherwise in the
                    // dialog's default location.
                    FileChooser fileChooser = new FileChooser();
                    fileChooser.setTitle("Open file");
                    fileChooser.getExtensionFilters().addAll(
                            new FileChooser.ExtensionFilter("All files", "*.*"));
                    String lastPath = Pref.getInstance().getLastDirectory();
                    if (!lastPath.isEmpty()) {
                        File lastPathFile = new File(lastPath);
                        if (lastPathFile.exists()) {
                            fileChooser.setInitialDirectory(lastPathFile);
                        }
                    }
                    // A null owner leaves the dialog unparented. Cancelling returns null, and the
                    // stored path then stays unchanged.
                    File selectedFile = fileChooser.showOpenDialog(null);

                    if (selectedFile != null) {
                        pathPicker.setValue(selectedFile.getAbsolutePath());
                        setFilePath(selectedFile.getAbsolutePath());
                        // The parent directory is remembered for the next browse. It is skipped
                        // when the selected path has no parent component.
                        if (selectedFile.getParent() != null) {
                            Pref.getInstance().setLastDirectory(selectedFile.getParent());
                        }
                    }
                }
            }, "...");
            pathPicker.setColors(strAccentColor, strThemeColor);

            // Shows the path held before the pane was built, such as one restored by fromJson.
            pathPicker.setValue(filePath);
            StackPane.setAlignment(pathPicker, Pos.TOP_CENTER);
            StackPane.setMargin(pathPicker, new Insets(6, 00, 6, 00));
            pathPane.getChildren().add(pathPicker);
        } else {
            // Default path editor: a text field with a browse button that runs the same chooser
            // logic.
            this.pathField = new PickerTextField(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent arg0) {
                    FileChooser fileChooser = new FileChooser();
                    fileChooser.setTitle("Open file");
                    fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All files", "*.*"));
                    String lastPath = Pref.getInstance().getLastDirectory();
                    if (!lastPath.isEmpty()) {
                        File lastPathFile = new File(lastPath);
                        if (lastPathFile.exists()) {
                            fileChooser.setInitialDirectory(lastPathFile);
                        }
                    }

                    File selectedFile = fileChooser.showOpenDialog(null);
                    if (selectedFile != null) {
                        pathField.setText(selectedFile.getAbsolutePath());
                        // The text listener added below also stores this value, because setText
                        // just above changes the field's text.
                        filePath = selectedFile.getAbsolutePath();
                        if (selectedFile.getParent() != null) {
                            Pref.getInstance().setLastDirectory(selectedFile.getParent());
                        }

                    }
                }
            }, "...");

            // Set before the listener is attached, so loading the stored path into the field does
            // not fire it.
            pathField.setText(filePath);
            pathField.getTextField().textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // Every edit that changes the text, letter case included, is stored.
                    if (!oldValue.equals(newValue)) {
                        self.filePath = newValue;
                        pathField.resizeField();
                    }
                }
            });

            pathField.setColors(strAccentColor, strThemeColor);

            StackPane.setAlignment(pathField, Pos.TOP_CENTER);
            StackPane.setMargin(pathField, new Insets(6, 00, 6, 00));

            // Deferred with runLater so the first resize runs on a later FX turn, after the field
            // has joined pathPane and the finished row has been returned.
            Platform.runLater(() -> {
                pathField.resizeField();
            });
            pathPane.getChildren().add(pathField);
        }

        rootPane.getChildren().add(pathPane);

        // This label has no rounded corners because it sits between the path pane and the value
        // pane.
        this.valueLabel = new Label(Messages.getString("WriteToFileAction.prefix_text_value"));
        this.valueLabel.setStyle(
                "-fx-background-color: " + strThemeColor + ";" +
                        "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;" +
                        "-fx-padding: 11 0 0 0;" +
                        "-fx-text-fill: #ffffff;"
        );

        rootPane.getChildren().add(this.valueLabel);
        this.valuePane = new StackPane();
        this.valuePane.setStyle(
                "-fx-background-color: " + strThemeColor + ";" +
                        "-fx-padding: 4 10 4 10;" +
                        "-fx-background-radius: 0 10 10 0;" +
                        "-fx-text-fill: #ffffff;"
        );

        // With the alternative editor, ValueInput hands each new text to setTextValue.
        // updateMargins is never called for it, so the row keeps its fixed heights.
        if (Pref.getInstance().useAlternativeEditors()) {
            this.valueInput = new ValueInput(new TextConsumer() {
                @Override
                public void accept(String newValue) {
                    setTextValue(newValue);
                }
            });
            this.valueInput.setColors(strAccentColor, strThemeColor);
            this.valueInput.setValue(textValue);
            this.valueInput.setVisible(true);
            StackPane.setMargin(valueInput, new Insets(6, 00, 6, 00));
            valuePane.getChildren().add(valueInput);
        } else {
            // Default value editor: an auto-sizing text area whose listener stores the text,
            // refits the row and refreshes the link.
            this.valueText = new AutoSizeTextArea();
            this.valueText.setColors(strAccentColor, strThemeColor);
            this.valueText.getTextArea().textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // Edits that change only letter case are stored here too. Each stored change
                    // resizes the layout and refreshes the link.
                    if (!oldValue.equals(newValue)) {
                        self.textValue = newValue;
                        self.updateMargins();
                        self.updateLink(self.link);
                    }
                }
            });
            // Set after the listener is attached, so a stored text that differs from the area's
            // current text fires it at once and sizes the row.
            this.valueText.setText(this.textValue);
            // Runs after the current event, so the row is sized even when setText fired nothing,
            // for example when the stored text is empty.
            Platform.runLater(() -> {
                valueText.hideScrollBars();
                self.updateMargins();


            });
            valuePane.getChildren().add(valueText);
            StackPane.setMargin(valueText, new Insets(6, 00, 6, 00));

        }
        rootPane.getChildren().add(this.valuePane);

        // The labels and the path pane take their top inset from marginTop and their bottom
        // inset from marginBottom. The value pane keeps a fixed 3 px inset.
        HBox.setMargin(prefixLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(valueLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(valuePane, new Insets(3, 0, 3, 0));
        HBox.setMargin(pathPane, new Insets(marginTop, 0, marginBottom, 0));
        return  rootPane;
    }
}
