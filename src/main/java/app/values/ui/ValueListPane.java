package app.values.ui;

import app.core.connection.LicenseManager;
import app.core.dialogs.AlertDialogs;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.theme.ThemeManager;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.mainwindow.BasePanel;
import app.mainwindow.MainStage;
import app.state.model.StateNode;
import app.ui.popups.UsageWindow;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

/**
 * The values list of the values tab: the values and folders of the current folder in a table
 * (name, token, default and current value), with a toolbar to create values and folders and to
 * colour, move or delete the selected ones. A click selects a row, a double click opens a folder
 * or edits a value.
 */
public class ValueListPane extends BasePanel {

    /** The rows the user selected (clicked), highlighted by ValueRow. */
    final ArrayList<StateNode> selectedValues = new ArrayList<>();
    /** Path of the folder shown; empty for the top. */
    String currentFolder = "";

    private final TableView<StateNode> table = new TableView<>();
    private final ProUpgradePane toolbar;

    public ValueListPane() {
        super();
        getStyleClass().add("generalTabBackground");
        setStyle(ThemeManager.getInstance().getStyle());

        toolbar = new ProUpgradePane(this);

        table.setRowFactory(view -> {
            ValueRow row = new ValueRow(this);
            row.setOnMouseClicked(e -> {
                StateNode node = row.getItem();
                if (node == null || e.getButton() != MouseButton.PRIMARY) {
                    return;
                }
                if (e.getClickCount() > 1) {
                    open(node);
                } else if (node.getState() != null) {
                    if (!selectedValues.remove(node)) {
                        selectedValues.add(node);
                    }
                    table.refresh();
                }
            });
            row.setContextMenu(contextMenu(row));
            return row;
        });
        table.getColumns().add(column(Messages.getString("Values.column_name"), node ->
                node.getState() == null ? "[" + node.getName() + "]" : node.getState().getPrettyName()));
        table.getColumns().add(column(Messages.getString("Values.column_token"), node ->
                node.getState() == null ? "" : "${value:" + node.getState().getId() + "}"));
        table.getColumns().add(column(Messages.getString("Values.column_default"), node ->
                node.getState() == null ? "" : node.getState().getDefaultValue()));
        table.getColumns().add(column(Messages.getString("Values.column_current"), node -> {
            if (node.getState() == null) {
                return "";
            }
            State<String> state = StateManager.getInstance().getState(node.getState().getId());
            return state == null ? "" : state.getValue();
        }));
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        BorderPane layout = new BorderPane();
        layout.setTop(toolbar);
        layout.setCenter(table);
        BorderPane.setMargin(table, new Insets(10, 0, 0, 0));
        layout.setPadding(new Insets(16));
        getChildren().add(layout);
        VBox.setVgrow(layout, Priority.ALWAYS);

        refresh();
        // Like the side panel (ValuesTab): without Pro the values list is locked.
        if (!LicenseManager.getInstance().isProVersion()) {
            setLocked(true);
        }
    }

    private static TableColumn<StateNode, String> column(String title, java.util.function.Function<StateNode, String> text) {
        TableColumn<StateNode, String> column = new TableColumn<>(title);
        column.setSortable(false);
        column.setCellValueFactory(cell -> new ReadOnlyStringWrapper(text.apply(cell.getValue())));
        return column;
    }

    /** Reloads the current folder's rows (current values included). */
    public final void refresh() {
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(new RefreshRunnable(this));
            return;
        }
        table.getItems().setAll(StateRegistry.getInstance().getFolderContents(currentFolder));
        table.refresh();
        toolbar.showFolder(currentFolder);
    }

    public final void clearSelection() {
        selectedValues.clear();
        table.refresh();
    }

    @Override
    public void onShow() {
        refresh();
    }

    /** ".." goes up one folder; a folder is entered; a value is edited. */
    private void open(StateNode node) {
        if (node.getState() != null) {
            showEditor(node);
            return;
        }
        if ("..".equals(node.getName())) {
            int cut = currentFolder.lastIndexOf('/');
            currentFolder = cut < 0 ? "" : currentFolder.substring(0, cut);
        } else {
            currentFolder = currentFolder.isEmpty() ? node.getName() : currentFolder + "/" + node.getName();
        }
        clearSelection();
        refresh();
    }

    private void showEditor(StateNode node) {
        ValueAction editor = new ValueAction(node.getState(), new RefreshOnCallbackHandler(this), currentFolder);
        editor.initOwner(MainStage.instance);
        editor.initModality(Modality.APPLICATION_MODAL);
        editor.show();
    }

    private ContextMenu contextMenu(ValueRow row) {
        MenuItem edit = new MenuItem(Messages.getString("Values.menu_edit"));
        edit.setOnAction(e -> {
            if (row.getItem() != null && row.getItem().getState() != null) {
                showEditor(row.getItem());
            }
        });
        MenuItem copyToken = new MenuItem(Messages.getString("Values.menu_copy_token"));
        copyToken.setOnAction(e -> {
            if (row.getItem() != null && row.getItem().getState() != null) {
                ClipboardContent content = new ClipboardContent();
                content.putString("${value:" + row.getItem().getState().getId() + "}");
                Clipboard.getSystemClipboard().setContent(content);
            }
        });
        MenuItem usages = new MenuItem(Messages.getString("Values.menu_show_usages"));
        usages.setOnAction(e -> {
            if (row.getItem() != null && row.getItem().getState() != null) {
                new UsageWindow(row.getItem().getState()).show();
            }
        });
        MenuItem move = new MenuItem(Messages.getString("Values.menu_move"));
        move.setOnAction(e -> {
            if (row.getItem() != null && row.getItem().getState() != null) {
                pickFolder(new MoveValuesCallback(this, row.getItem()));
            }
        });
        MenuItem delete = new MenuItem(Messages.getString("General.remove"));
        delete.setOnAction(e -> {
            if (row.getItem() != null && !"..".equals(row.getItem().getName())) {
                List<StateNode> one = new ArrayList<>();
                one.add(row.getItem());
                delete(one);
            }
        });
        return new ContextMenu(edit, copyToken, usages, move, delete);
    }

    /** Lets the user pick a folder path ("" is the top) and hands it to the callback. */
    void pickFolder(app.values.ui.popups.ListCallback callback) {
        List<String> folders = new ArrayList<>();
        folders.add("/");
        collectFolders(StateRegistry.getInstance().getRootFolder(), "", folders);
        ListPickerDialog picker = new ListPickerDialog(400, 400, "#2a2a2a", "#444444", folders,
                item -> callback.onSelected("/".equals(item) ? "" : item));
        picker.initOwner(MainStage.instance);
        picker.show();
    }

    private static void collectFolders(StateNode folder, String path, List<String> into) {
        if (folder.getChildren() == null) {
            return;
        }
        for (StateNode child : folder.getChildren()) {
            if (child.isFolderNode() && child.getState() == null) {
                String childPath = path.isEmpty() ? child.getName() : path + "/" + child.getName();
                into.add(childPath);
                collectFolders(child, childPath, into);
            }
        }
    }

    private void delete(List<StateNode> nodes) {
        if (nodes.isEmpty() || !AlertDialogs.confirm(Messages.getString("Values.msg_confirm_delete", nodes.size()))) {
            return;
        }
        for (StateNode node : nodes) {
            if (node.getState() != null) {
                StateRegistry.getInstance().removeValue(node.getState().getId());
            } else {
                StateRegistry.getInstance().removeFolder(
                        currentFolder.isEmpty() ? node.getName() : currentFolder + "/" + node.getName());
                StateRegistry.getInstance().saveValues();
            }
        }
        clearSelection();
        refresh();
    }

    /**
     * The toolbar: new value and new folder (both behind the pro upgrade check), the folder shown,
     * and colour, move and delete for the selected values.
     */
    static final class ProUpgradePane extends HBox {

        final ValueListPane owner;
        private final Label folderLabel = new Label();

        ProUpgradePane(ValueListPane owner) {
            super(10);
            this.owner = owner;
            setAlignment(Pos.CENTER_LEFT);

            Button newValue = new Button(Messages.getString("Values.button_new_value"));
            newValue.setOnAction(new ProUpgradeClickHandler(this));
            Button newFolder = new Button(Messages.getString("Values.button_new_folder"));
            newFolder.setOnAction(new CreateFolderHandler(this));

            MenuButton color = new MenuButton(Messages.getString("Values.button_color"));
            for (int i = 0; i < StateRegistry.colorHexes.length; i++) {
                MenuItem item = new MenuItem(StateRegistry.colorNames[i]);
                item.setStyle("-fx-text-fill: " + StateRegistry.colorHexes[i] + ";");
                item.setOnAction(new ApplyColorHandler(owner, i));
                color.getItems().add(item);
            }
            Button move = new Button(Messages.getString("Values.menu_move"));
            move.setOnAction(e -> {
                if (!owner.selectedValues.isEmpty()) {
                    owner.pickFolder(new MoveValuesCallback(owner, null));
                }
            });
            Button delete = new Button(Messages.getString("General.remove"));
            delete.setOnAction(e -> owner.delete(new ArrayList<>(owner.selectedValues)));

            folderLabel.setStyle("-fx-text-fill: #ffffff;");
            Region gap = new Region();
            HBox.setHgrow(gap, Priority.ALWAYS);
            getChildren().addAll(newValue, newFolder, folderLabel, gap, color, move, delete);
        }

        void showFolder(String path) {
            folderLabel.setText("/" + path);
        }
    }
}
