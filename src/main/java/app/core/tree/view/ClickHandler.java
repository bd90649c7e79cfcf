package app.core.tree.view;

import app.core.tree.FlowNode;

import javafx.event.EventHandler;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseEvent;

/** Double click on a flow (not a folder) in the picker: tells the listener and closes the picker. */
final class ClickHandler implements EventHandler<MouseEvent> {
    private final FlowSelectorWindow window;

    ClickHandler(FlowSelectorWindow window) {
        this.window = window;
    }

    @Override
    public void handle(MouseEvent event) {
        if (event.getClickCount() < 2) {
            return;
        }
        TreeItem<FlowNode> item = window.treeView.getSelectionModel().getSelectedItem();
        if (item == null || item.getValue() == null || item.getValue().isFolder()) {
            return;
        }
        if (window.listener != null) {
            window.listener.onSelected(item.getValue());
        }
        window.hideLater();
    }
}
