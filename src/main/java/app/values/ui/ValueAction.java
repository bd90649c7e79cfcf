package app.values.ui;

import app.core.dialogs.AlertDialogs;
import app.core.model3.OptionItem;
import app.core.state.StateInfo;
import app.core.state.StateManager;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.state.model.StateEntry;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Dialog that creates a value in a folder (entry null) or edits one: its name, its id (fixed once
 * created, since actions and texts refer to it as "${value:id}"), its kind and its default value.
 * The callback is told when a value was saved.
 */
public class ValueAction extends Stage {

    private final StateEntry entry;
    private final ActionCallback callback;
    private final String folder;

    private final TextField nameField = new TextField();
    private final TextField idField = new TextField();
    private final TextField defaultField = new TextField();
    private final ComboBox<OptionItem> typeBox = new ComboBox<>();
    private boolean idEdited;

    public ValueAction(StateEntry entry, ActionCallback callback, String folder) {
        this.entry = entry;
        this.callback = callback;
        this.folder = folder == null ? "" : folder;

        setTitle(Messages.getString(entry == null ? "Values.title_create_value" : "Values.title_edit_value"));

        typeBox.getItems().addAll(typeOption(-1), typeOption(0), typeOption(1), typeOption(3));

        if (entry != null) {
            nameField.setText(entry.getPrettyName());
            idField.setText(entry.getId());
            idField.setDisable(true);
            defaultField.setText(entry.getDefaultValue());
            selectType(entry.toOption().getItemId());
        } else {
            selectType(-1);
            // The id follows the name until the user types one.
            nameField.textProperty().addListener((obs, oldText, newText) -> {
                if (!idEdited) {
                    idField.setText(idFor(newText));
                }
            });
            idField.setOnKeyTyped(e -> idEdited = true);
        }

        GridPane form = new GridPane();
        form.setHgap(10);
        form.setVgap(10);
        form.addRow(0, label("Values.label_name"), nameField);
        form.addRow(1, label("Values.label_id"), idField);
        form.addRow(2, label("Values.label_type"), typeBox);
        form.addRow(3, label("Values.label_default_value"), defaultField);

        Button save = new Button(Messages.getString("General_save"));
        save.setDefaultButton(true);
        save.setOnAction(e -> save());
        Button cancel = new Button(Messages.getString("General_cancel"));
        cancel.setCancelButton(true);
        cancel.setOnAction(e -> close());
        HBox buttons = new HBox(10, cancel, save);

        VBox layout = new VBox(20, form, buttons);
        layout.setPadding(new Insets(20));
        layout.getStyleClass().add("panel");
        layout.setStyle(ThemeManager.getInstance().getStyle());
        setScene(new Scene(layout, 420, 240));
        getScene().getStylesheets().add("dialogs.css");
    }

    /** The kinds a value can be, as StateEntry names them. */
    private static OptionItem typeOption(int type) {
        StateEntry probe = new StateEntry("", "", "");
        probe.setDataType(type);
        return probe.toOption();
    }

    private void selectType(int type) {
        for (OptionItem item : typeBox.getItems()) {
            if (item.getItemId() == type) {
                typeBox.getSelectionModel().select(item);
                return;
            }
        }
        typeBox.getSelectionModel().select(0);
    }

    private static Label label(String key) {
        Label label = new Label(Messages.getString(key));
        label.setStyle("-fx-text-fill: #ffffff;");
        return label;
    }

    /** "My Value 2" gives "my_value_2". */
    private static String idFor(String name) {
        return name.trim().toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
    }

    private void save() {
        String name = nameField.getText().trim();
        String id = idField.getText().trim();
        if (name.isEmpty() || id.isEmpty()) {
            AlertDialogs.showMessage(Messages.getString("Values.msg_name_and_id_needed"));
            return;
        }
        OptionItem type = typeBox.getSelectionModel().getSelectedItem();
        if (entry == null) {
            if (StateRegistry.getInstance().findValue(id) != null) {
                AlertDialogs.showMessage(Messages.getString("Values.msg_id_taken", id));
                return;
            }
            StateRegistry.getInstance().addValueToFolder(id, name, defaultField.getText(), type, folder);
        } else {
            StateRegistry.getInstance().addValue(id, name, defaultField.getText(), type);
            StateInfo info = new StateInfo(id, name);
            info.type = 1;
            info.source = StateInfo.SOURCE_VALUE;
            StateManager.getInstance().register(info, defaultField.getText());
        }
        close();
        if (callback != null) {
            callback.onFinished();
        }
    }
}
