package app.core.action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.KeyCode;

/**
 * An editable list of a button's actions in the button editor (press actions, events or slider
 * connectors). It edits a copy; save() writes the items back into the button's list. Every open
 * list is known, so removeFromLists can take an action out of whichever list shows it (the delete
 * button on an action card).
 */
public final class ActionList extends ListView<BaseAction> {

    private static final List<ActionList> openLists = new CopyOnWriteArrayList<>();

    private final ArrayList<BaseAction> target;

    /** Shows the actions of target (the button's own list, written by save). */
    public ActionList(ArrayList<BaseAction> target) {
        this.target = target;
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
                    setGraphic(item.buildNode());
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
        openLists.add(this);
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
        action.onAttach();
    }

    /** Draws every card again. */
    public void redraw() {
        ArrayList<BaseAction> items = new ArrayList<>(getItems());
        for (BaseAction a : items) {
            a.clearNodes();
        }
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
                if (list.getItems().remove(action)) {
                    action.onDetach();
                }
            }
        };
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            Platform.runLater(r);
        }
    }
}
