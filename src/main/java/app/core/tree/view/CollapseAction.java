package app.core.tree.view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/** Collapse button of the flow picker: closes every folder of the tree. */
final class CollapseAction implements EventHandler<ActionEvent> {
    private final FlowSelectorWindow window;

    CollapseAction(FlowSelectorWindow window) {
        this.window = window;
    }

    @Override
    public void handle(ActionEvent event) {
        window.setExpandedRecursive(window.treeView.getRoot(), false);
    }
}
