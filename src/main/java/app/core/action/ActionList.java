package app.core.action;

import app.action.audio.model.PlayAudioAction;
import app.action.audio.ui.AddPlayAudioActionFrame;
import app.actions.http.model.HttpPutAction;
import app.core.capture.CaptureMode;
import app.http.actions.HttpDeleteAction;
import app.http.actions.HttpGetAction;
import app.http.actions.HttpPatchAction;
import app.http.dialogs.AddHttpPatchActionStage;
import app.http.dialogs.AddHttpPutActionStage;
import app.http.dialogs.HttpDeleteActionStage;
import app.http.dialogs.HttpGetActionStage;
import app.plugin.PluginAction;
import app.plugin.PluginCatalog;
import app.plugin.PluginEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * An editable list of a button's actions in the button editor (press actions, events or slider
 * connectors). It edits a copy; save() writes the items back into the button's list. Every open
 * list is known, so removeFromLists can take an action out of whichever list shows it (the delete
 * button on an action card).
 */
public final class ActionList extends ListView<BaseAction> {

    private static final List<ActionList> openLists = new CopyOnWriteArrayList<>();

    private final ArrayList<BaseAction> target;
    private final CaptureMode mode;

    /** Shows the actions of target (the button's own list, written by save). */
    public ActionList(ArrayList<BaseAction> target) {
        this(target, CaptureMode.DEFAULT);
    }

    /**
     * Shows the actions of target, each with its card and its editor row (BaseAction.getNodes):
     * the connector row for a slider's connectors (FOR_RANGE_CONNECTORS), else the action row.
     */
    public ActionList(ArrayList<BaseAction> target, CaptureMode mode) {
        this.target = target;
        this.mode = mode;
        getItems().setAll(target);
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        getStyleClass().add("ActionList");
        setCellFactory(list -> new ListCell<BaseAction>() {
            @Override
            protected void updateItem(BaseAction item, boolean empty) {
                super.updateItem(item, empty);
                setText(null);
                if (empty || item == null) {
                    setGraphic(null);
                } else {
                    HBox row = new HBox();
                    row.getChildren().setAll(item.getNodes(mode));
                    setGraphic(new VBox(item.buildNode(), row));
                    setOpacity(item.isEnabled() ? 1.0 : 0.5);
                }
            }
        });
        setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.DELETE) {
                BaseAction a = getSelectionModel().getSelectedItem();
                if (a != null) {
                    getItems().remove(a);
                }
            }
        });
        // An entry dragged from the action palette (its ActionItem JSON as plain text) becomes a new
        // action at the end of the list, with its editor row.
        setOnDragOver(e -> {
            if (e.getDragboard().hasString() && e.getDragboard().getString().contains("\"class\"")) {
                e.acceptTransferModes(TransferMode.MOVE);
            }
            e.consume();
        });
        setOnDragDropped(e -> {
            BaseAction action = e.getDragboard().hasString() ? fromPalette(e.getDragboard().getString()) : null;
            if (action != null && !openAddDialog(action)) {
                dispatch(action, -1);
            }
            e.setDropCompleted(action != null);
            e.consume();
        });
        openLists.add(this);
    }

    /**
     * Actions that are set up in their own dialog (HTTP requests, play audio): the dialog opens and
     * hands the finished action to the editor window (TouchObjectFrame.dispatchAction). False when
     * the action has no such dialog.
     */
    private boolean openAddDialog(BaseAction action) {
        Stage owner = getScene() != null && getScene().getWindow() instanceof Stage ? (Stage) getScene().getWindow() : null;
        Object[] args = new Object[] {-1};
        Stage dialog = action instanceof HttpGetAction ? new HttpGetActionStage(owner, args)
            : action instanceof HttpPutAction ? new AddHttpPutActionStage(owner, args)
            : action instanceof HttpPatchAction ? new AddHttpPatchActionStage(owner, args)
            : action instanceof HttpDeleteAction ? new HttpDeleteActionStage(owner, args)
            : action instanceof PlayAudioAction ? new AddPlayAudioActionFrame(owner, args) : null;
        if (dialog == null) {
            return false;
        }
        dialog.show();
        return true;
    }

    /** A new action for a palette entry (a plugin entry filled from its plugin); null if none. */
    static BaseAction fromPalette(String json) {
        try {
            ActionItem item = ActionItem.fromJson(json);
            if (item.getActionClass() == null || !BaseAction.class.isAssignableFrom(item.getActionClass())) {
                return null;
            }
            BaseAction action = (BaseAction) item.getActionClass().getDeclaredConstructor().newInstance();
            if (action instanceof PluginAction) {
                PluginCatalog.configureAction((PluginAction) action, item.getArgs(), item.getParams());
            } else if (action instanceof PluginEvent) {
                PluginCatalog.configureEvent((PluginEvent) action, item.getArgs());
            }
            return action;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * An action from an action dialog: one already in the list was edited in place and is redrawn;
     * a new one goes in at index (0..size), or at the end for any other index.
     */
    public void dispatch(BaseAction action, int index) {
        if (getItems().contains(action)) {
            redraw();
            return;
        }
        if (index >= 0 && index <= getItems().size()) {
            getItems().add(index, action);
        } else {
            getItems().add(action);
        }
    }

    /**
     * Draws every card again. The editor rows stay: most actions keep the pane they built once, so
     * a row built again would be empty; an action whose row changes drops it itself (clearNodes).
     */
    public void redraw() {
        ArrayList<BaseAction> items = new ArrayList<>(getItems());
        getItems().setAll(items);
        refresh();
    }

    /** An action was switched on or off somewhere: the cards show it. */
    public void refreshEnabledState() {
        refresh();
    }

    /** Writes the list back into the button's list. */
    public void save() {
        target.clear();
        target.addAll(getItems());
    }

    /** No longer offered to removeFromLists (the editor closed). */
    public void release() {
        openLists.remove(this);
    }

    /** Removes the action from every open list that shows it. */
    public static void removeFromLists(BaseAction action) {
        Runnable r = () -> {
            for (ActionList list : openLists) {
                list.getItems().remove(action);
            }
        };
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            Platform.runLater(r);
        }
    }
}
