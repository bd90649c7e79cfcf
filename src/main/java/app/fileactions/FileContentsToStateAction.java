/*
 * Reads a whole file as UTF-8 into a named value. Names containing "$local{" go into the caller's
 * StringStore. Any other name sets a global value through StateManager and then follows the file:
 * the action is recorded under the file's absolute path in a static map, and a static event-bus
 * listener re-runs execute(null) for each action recorded under a changed file. The path, value id
 * and display name are kept in fields and saved as JSON. buildPane builds one cached row that
 * edits them, with one of two path editors chosen by a preference.
 */
package app.fileactions;

import app.api.events.filewatch.AddFileWatcherEvent;
import app.api.events.filewatch.FileChangedEvent;
import app.core.model3.StringStore;
import app.core.action.BaseAction;
import app.core.tagedit.DropdownField;
import app.core.tagedit.FilePathField;
import app.core.tagedit.PickerTextField;
import app.core.utilities.Pref;
import app.core.log.Logger;
import app.core.state.StateManager;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.events2.FileUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.values.ui.StateRegistry;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;
import app.mainwindow.MainStage;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;

import org.json.JSONObject;

import com.google.common.eventbus.Subscribe;

public class FileContentsToStateAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }


    private String stateName = "";
    private String displayName = "";
    private String filePath = "";
    FilePathField filePathField;
    private PickerTextField fileButton;

    private ComboBox<String> comboBox = new ComboBox<>();
    private DropdownField valuePicker = null;


    /**
     * The link_ref attribute is the only attribute this constructor sets.
     */
    public FileContentsToStateAction() {

        putAttribute("link_ref", "file_contents_to_value");

    }

    @Override
    public final void dispose() {

        // Clears the items and the cell factory before dropping the reference; the null check
        // makes a second dispose skip this block.
        if (comboBox != null) {
            comboBox.getItems().clear();
            comboBox.setCellFactory(null);  // to free the factory
            comboBox = null;
        }
        super.dispose();
    }


    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final String getType() {
        return "FILE_CONTENT_TO_STATE";
    }


    @Override
    public final void execute(StringStore inputStore) {

        // First check, if the file exists
        if (!new File(resolveFilePath(inputStore)).exists()) {

            // Report error if not exists
            Logger.getInstance().logError("Actions",
                    "File (" + resolveFilePath(inputStore) + ") does not exist. Cannot get contents to set to state.");
            return;
        }


        try {
            // The path is resolved again on each use against the same store, so all uses see the
            // same variables.
            String content = FileUtil.readFile(resolveFilePath(inputStore), Charset.forName("UTF-8"));
            // Set file contents to state
            if (stateName.contains("$local{")) {

                // Store in the given local store, or in a new one if none was given
                if (inputStore != null) {
                    inputStore.storeValue(stateName, content);
                } else {
                    inputStore = new StringStore();
                    inputStore.storeValue(stateName, content);
                }

            } else {
                // Only global values are followed, so a file that feeds a local value is not
                // re-read when it changes.
                StateManager.getInstance().setStateValue(stateName, content, false);
                // Following happens after every global read, so the action moves to the newly
                // resolved path whenever the path's variables now resolve to a different file.
                follow(new File(resolveFilePath(inputStore)));
            }

        } catch (IOException ioEx) {

            // Report error
            Logger.getInstance().logError("Actions",
                    "Something went wrong with reading the file: " + resolveFilePath(inputStore));

        }

    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {

        JSONObject obj = new JSONObject();
        obj.put("KEY_TYPE", getType());
        obj.put("kIEn", isEnabled());
        // KEY_FP keeps the path as typed, variables unresolved; kSI is the value id and kPN the
        // name shown in the row.
        obj.put("KEY_FP", filePath);
        obj.put("kSI", stateName);
        obj.put("kPN", displayName);
        return obj;
    }

    @Override
    public final void fromJson(String jsonObj) {

        JSONObject obj = new JSONObject(jsonObj);
        // Each field changes only when its key is present, so a partial JSON keeps the current
        // values for the missing keys.
        if (obj.has("KEY_FP")) {
            filePath = obj.getString("KEY_FP");
        }
        if (obj.has("kSI")) {
            stateName = obj.getString("kSI");
        }
        if (obj.has("kPN")) {
            displayName = obj.getString("kPN");
        }
        if (obj.has("kIEn")) {
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        // The path is resolved without a local store. For example, filePath "C:/notes.txt" and
        // displayName "Log" give "[Store File contents into a Value] C:/notes.txt -> Log".
        return "[Store File contents into a Value] " + resolveFilePath(null) + " -> " + displayName;
    }

    @Override
    public final String getDisplayName() {
        return "File contents to state";
    }

    @Override
    public final String getRawName() {
        return resolveFilePath(null);
    }


    /** Actions whose global value follows a file, by absolute path; the file watcher re-reads them. */
    private static final Map<String, Set<FileContentsToStateAction>> FOLLOWED = new ConcurrentHashMap<>();
    private static final Object LISTENER = new Object() {
        @Subscribe
        public void onFileChanged(FileChangedEvent event) {
            // The lookup uses the absolute path, so the event's file must give the same path
            // string that follow stored.
            Set<FileContentsToStateAction> actions = FOLLOWED.get(event.getFile().getAbsolutePath());
            if (actions != null) {
                for (FileContentsToStateAction action : actions) {
                    // Re-reads with no local store, so the path is resolved without local
                    // variables; the re-read calls follow again, which finds the action already
                    // recorded and posts no new watch.
                    action.execute(null);
                }
            }
        }
    };

    static {
        // This block must stay below the LISTENER declaration, because static initializers run in
        // textual order and LISTENER would otherwise still be null here.
        EventBus2.getInstance().register(LISTENER);
    }

    /** Once read into a global value, the file is watched (a global watch) and each change is read again. */
    private void follow(File file) {
        String path = file.getAbsolutePath();
        // Removes this action from the set of every other path, so an action that switched files
        // stops reacting to its old file. Empty sets stay in the map.
        FOLLOWED.forEach((p, set) -> {
            if (!p.equals(path)) {
                set.remove(this);
            }
        });
        // add returns true only when this action newly joins the set for this path, so the watcher
        // event is posted once per switch rather than on every re-read. For example, an action
        // that followed /a.txt and now reads /b.txt leaves the /a.txt set, joins the /b.txt set
        // and posts one event for /b.txt.
        if (FOLLOWED.computeIfAbsent(path, k -> ConcurrentHashMap.newKeySet()).add(this)) {
            EventBus2.getInstance().post(new AddFileWatcherEvent(path, "", false));
        }
    }

    public final String resolveFilePath(StringStore store) {
        // Substitutes variables in the stored path, using the given store for local variables;
        // callers pass null when no local store applies.
        return VariableResolver.resolve(filePath, store);
    }

    public final void setFilePath(String newPath) {
        this.filePath = newPath;
    }

    public final String getStateName() {
        return stateName;
    }

    public final void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public final void setDisplayName(String name) {
        this.displayName = name;
    }


    @Override
    public final Color getThemeColor() {
        return ColorPalette.getBaseColor(6);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.getShadeColor(6);
    }


    public final void refreshDisplayName() {

        // Check entry
        StateEntry stateE = StateRegistry.getInstance().findValue(stateName);
        if (stateE != null) {
            displayName = stateE.getPrettyName();
        }
    }


    /**
     * Built once and cached; marginTop and marginBottom become the top and bottom margins of every
     * segment.
     */
    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        String colorBase = ColorUtil.toHexString(getThemeColor());
        String accentColor = ColorUtil.toHexString(getAccentColor());

        // The colors are computed on every call, but only the first call builds the row; later
        // calls return the cached container and ignore their arguments.
        if (this.container != null) {
            return this.container;
        }

        // Create the main row container (horizontal)
        this.container = new HBox(0d); // 0 = no spacing between elements

        // Part 1: File label
        Label fileLabel = new Label(Messages.getString("FileContentsToStateAction.prefix_file"));
        // The left radii come from the radiusTopLeft and radiusBottomLeft arguments, so the first
        // segment has the rounded start of the row.
        fileLabel.setStyle("-fx-background-color: " + colorBase + ";" +
                "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + ";" +
                "-fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        container.getChildren().add(fileLabel);

        // Part 2: Path string representation
        StackPane fileFieldPane = new StackPane();
        // The file field's pane has square corners because it sits in the middle of the row.
        fileFieldPane.setStyle("-fx-background-color: " + colorBase + ";" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" + // horizontal padding only
                "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;"
        );


        if (Pref.getInstance().usesCustomPicker()) {

            // The custom field delegates typing and browsing to FileContentsPathListener, which
            // writes back into this action.
            filePathField = new FilePathField(new FileContentsPathListener(this), "...");
            filePathField.setColors(accentColor, colorBase);

            // Set text
            filePathField.setText(filePath);

            StackPane.setAlignment(filePathField, Pos.TOP_CENTER);
            StackPane.setMargin(filePathField, new Insets(6, 0, 6, 0)); // vertical centering

            // Add to pane
            fileFieldPane.getChildren().add(filePathField);

        } else {


            // The chooser callback reads the fileButton field when it is clicked, after the
            // assignment has finished, so it refers to this same picker.
            fileButton = new PickerTextField(event -> {

                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Open file");

                fileChooser.getExtensionFilters().addAll(
                        new FileChooser.ExtensionFilter("All files", "*.*")
                );

                String lastDir = Pref.getInstance().getLastDirectory();
                if ((!lastDir.isEmpty()) && (new File(lastDir).exists())) {
                    fileChooser.setInitialDirectory(new java.io.File(lastDir));
                }

                File selectedFile = fileChooser.showOpenDialog(null);
                if (selectedFile != null) {
                    fileButton.setText(selectedFile.getAbsolutePath());
                    // The path is stored as chosen, without variables; the Browse button's handler
                    // does not update the preferred folder unless the file has a parent.
                    this.filePath = selectedFile.getAbsolutePath();
                    if (selectedFile.getParent() != null) {
                        Pref.getInstance().setLastDirectory(selectedFile.getParent());
                    }
                }

            }, "...");

            fileButton.setText(filePath);
            fileButton.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {

                // The text listener writes every edit into filePath, so typing takes effect on the
                // next execute without any extra save step.
                if (!oldValue.equals(newValue)) {

                    this.filePath = newValue;
                    fileButton.resizeField();

                }
            });

            fileButton.setColors(accentColor, colorBase);
            StackPane.setAlignment(fileButton, Pos.TOP_CENTER);
            StackPane.setMargin(fileButton, new Insets(6, 0, 6, 0)); // vertical centering

            // The first resize is deferred to a later run on the FX thread, after the row has been
            // assembled and returned.
            Platform.runLater(() -> {
                fileButton.resizeField();
            });

            // Add to pane
            fileFieldPane.getChildren().add(fileButton);

        }
        container.getChildren().add(fileFieldPane);

        // Part 3: Remaining labels
        Label midLabel = new Label(Messages.getString("FileContentsToStateAction.prefix_id"));
        midLabel.setStyle("-fx-background-color: " + colorBase + ";" +
                "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        container.getChildren().add(midLabel);


        // Part 4: Key field
        StackPane valuePane = new StackPane();
        // The right radii of 10 close the row that fileLabel opened on the left.
        valuePane.setStyle("-fx-background-color: " + colorBase + ";" +
                "-fx-background-radius: 0 10 10 0;" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-text-fill: #ffffff;"
        );


        valuePicker = new DropdownField(button -> {

            String bColor = ColorUtil.toHexString(ColorPalette.getBaseColor(6));
            String aColor = ColorUtil.toHexString(ColorPalette.getShadeColor(6));

            // The selector's colors are read from the palette at click time. Choosing a value
            // stores its id as stateName and its pretty name as displayName, which toJsonObject
            // then saves.
            ValueSelector popup = new ValueSelector(400, 400, bColor, aColor, true, n -> {

                String p = n.getState().getPrettyName();
                String id = n.getState().getId();
                stateName = id;
                displayName = p;
                valuePicker.setText(p);
                updateLink(link);

            });

            WindowUtil.positionBelow(popup, valuePicker);
            popup.initOwner(MainStage.instance);
            popup.show();

        });
        valuePicker.setColors(accentColor, colorBase);
        valuePicker.setText(displayName);

        Platform.runLater(() -> {
            valuePicker.updateWidth();
        });


        valuePane.getChildren().add(valuePicker);
        container.getChildren().add(valuePane);

        // Add outer margin
        HBox.setMargin(fileLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(midLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(valuePane, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(fileFieldPane, new Insets(marginTop, 0, marginBottom, 0));

        return this.container;
    }
}
