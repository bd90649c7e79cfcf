package app.ui.selector;

import app.events.EventNode;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseEvent;

/**
 * A double click on an event hands it to the selector's listener and closes the selector.
 */
final class TreeClickHandler implements EventHandler<MouseEvent> {

    private final ValueSelector owner;

    TreeClickHandler(ValueSelector owner) {
        this.owner = owner;
    }

    @Override
    public void handle(MouseEvent event) {
        if (event.getClickCount() < 2) {
            return;
        }
        TreeItem<EventNode> picked = owner.treeView.getSelectionModel().getSelectedItem();
        if (picked == null || picked.getValue() == null || picked.getValue().isFolder()) {
            return;
        }
        if (owner.listener != null) {
            owner.listener.onSelected(picked.getValue());
        }
        Platform.runLater(owner::hide);
    }
}
